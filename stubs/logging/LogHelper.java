// Stand-in for media3's warning log of a message followed by a value (androidx.media3.common.util.Log.w), under
// the name its callers use.
package logging;

import android.util.Log;

public final class LogHelper {
    private LogHelper() {
    }

    public static void logValue(int value, String message, String tag) {
        Log.w(tag, message + value);
    }
}
