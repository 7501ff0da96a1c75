// Stand-in for the otaliastudios Transcoder's engine as its progress probe reads it, under the name its callers
// use: h = its timer, whose e holds the position of each track (microseconds) and d() the total duration.
package wa;

public class c_2 {
    public final Timer h = new Timer();

    public static final class Timer {
        public final pa.f_2 e = new pa.f_2();
        public long totalUs;

        public long d() {
            return totalUs;
        }
    }
}
