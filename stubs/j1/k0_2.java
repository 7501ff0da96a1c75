// Stand-in for AndroidX's androidx.fragment.app.FragmentManager, under the name its callers use: c = its
// FragmentStore (merged by R8 into recorder.RecorderBridge, kind 12); K = isLoggingEnabled(level);
// x = execPendingActions; y = enqueueAction(action, allowStateLoss), which runs the action at once here.
package j1;

import java.util.ArrayList;

public class k0_2 {
    public static int logLevel = android.util.Log.ERROR;

    public final recorder.RecorderBridge c = new recorder.RecorderBridge(12);
    public final ArrayList<Runnable> pending = new ArrayList<>();
    public boolean backStarted;

    public static boolean K(int level) {
        return logLevel <= level;
    }

    public void x() {
        ArrayList<Runnable> actions = new ArrayList<>(pending);
        pending.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    public void y(Runnable action, boolean allowStateLoss) {
        pending.add(action);
        x();
    }
}
