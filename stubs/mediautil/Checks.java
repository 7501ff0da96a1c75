// Stand-in for media3's Assertions.checkArgument and Log.w (androidx.media3.common.util), under the name its
// callers use.
package mediautil;

import android.util.Log;

public final class Checks {
    private Checks() {
    }

    public static void check(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}
