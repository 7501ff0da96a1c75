// Stand-in for WorkManager's androidx.work.Logger, under the name its callers use: e = get, a = debug,
// h = warning.
package k5;

import android.util.Log;

public class w_2 {
    private static final w_2 INSTANCE = new w_2();

    public static w_2 e() {
        return INSTANCE;
    }

    public void a(String tag, String message) {
        Log.d(tag, message);
    }

    public void h(String tag, String message) {
        Log.w(tag, message);
    }
}
