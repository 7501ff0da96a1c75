package app.zenbenex;

import android.app.Activity;
import app.audio2.ShareOutcome;
import app.audio2.SharingManager;
import kotlin.jvm.functions.Function0;

/**
 * Main-thread step after a deletion of everything shared (TaskRunnable2 kind 1, posted whatever
 * the outcome): kind 1 runs the settings view's refresh task, so the toggle shows the consent
 * stored after the deletion, unless the activity is finishing.
 */
public final class DispatchTask2 implements Runnable {
    public final Activity activity;
    public final SharingManager sharing;
    public final ShareOutcome outcome;
    public final ThemeStyle theme;
    public final Function0 task;
    public final int kind;

    public DispatchTask2(Activity activity, SharingManager sharing, ShareOutcome outcome, ThemeStyle theme, Function0 task, int kind) {
        this.activity = activity;
        this.sharing = sharing;
        this.outcome = outcome;
        this.theme = theme;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1 && !activity.isFinishing()) {
            task.invoke();
        }
    }
}
