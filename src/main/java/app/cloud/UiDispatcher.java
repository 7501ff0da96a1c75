package app.cloud;

import android.os.Handler;
import android.os.Looper;

/**
 * The sharing UI's side of the cloud runtime (CloudManager.ui): runs UI work on the main thread
 * and keeps whether the in-window sharing card is showing.
 */
public final class UiDispatcher {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean cardVisible;
    /** The app's dispatch hook the client sets (CallbackDispatch kind 7 with the hook and the cloud). */
    public volatile kotlin.jvm.functions.Function1 callback;

    public final void post(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }
}
