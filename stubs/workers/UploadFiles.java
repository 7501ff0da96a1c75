// Stand-in for WorkManager's androidx.work.Logger (Logger.get), under the name its callers use:
// getLogger().log = debug, getLogger().warn = warning.
package workers;

import android.util.Log;

public final class UploadFiles {
    private static final UploadFiles LOGGER = new UploadFiles();

    private UploadFiles() {
    }

    public static UploadFiles getLogger() {
        return LOGGER;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }

    public void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
