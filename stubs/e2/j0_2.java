// Stand-in for media3's DefaultAudioSink as its underrun check reads it, under the name its callers use:
// k0 = microseconds since the last underrun report, s_2 = its listener holder (t = the renderer).
package e2;

public class j0_2 {
    public long k0;
    public final Holder s_2 = new Holder();

    public static final class Holder {
        public Object t;
    }
}
