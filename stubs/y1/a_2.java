// Stand-in for media3's androidx.media3.common.util.Assertions, under the name its callers use:
// d = checkArgument.
package y1;

public final class a_2 {
    private a_2() {
    }

    public static void d(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
