// Stand-in for the otaliastudios Transcoder's Logger (a tag-bound logger), under the name its callers use:
// b = verbose/info message, written to the Android log.
package app.zenbenex;

public class x5_2 {
    public final String tag;

    public x5_2(String tag) {
        this.tag = tag;
    }

    public void b(String message) {
        android.util.Log.i(tag, message);
    }
}
