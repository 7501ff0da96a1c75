// Stand-in for media3's androidx.media3.common.util.Assertions, under the name its callers use:
// d = checkArgument; m = Log.e (media3's Log, tag, message, throwable).
package y1;

public final class a_2 {
    private a_2() {
    }

    public static void d(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void m(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
