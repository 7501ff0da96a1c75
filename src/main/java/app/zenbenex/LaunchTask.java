/*
 * Zero-argument callback that bundles the sharing manager, activity, theme style and dialog task
 * into a TaskRunnable2. It posts that runnable on the shared DialogHelper executor and returns
 * Unit without waiting for it to run.
 */
package app.zenbenex;

import android.app.Activity;

import app.audio2.SharingManager;

import java.util.concurrent.ExecutorService;

public final class LaunchTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final int mode;
    /**
     * These references are captured at construction and handed unchanged to each new
     * TaskRunnable2, so repeated invokes reuse the same objects.
     */
    public final Activity activity;
    public final SharingManager sharing;
    public final ThemeStyle tracker;
    public final DialogTask config;

    public LaunchTask(Activity param1Activity, SharingManager param1SharingManager, ThemeStyle param1AppAnalyticsTracker, DialogTask param1AppViewModel, int param1Int) {
        super(0);
        this.mode = param1Int;
        this.activity = param1Activity;
        this.sharing = param1SharingManager;
        this.tracker = param1AppAnalyticsTracker;
        this.config = param1AppViewModel;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        DialogTask config = this.config;
        ThemeStyle tracker = this.tracker;
        SharingManager sharing = this.sharing;
        Activity activity = this.activity;
        // Mode 0 and every other mode do the same thing: post the work to the shared DialogHelper
        // executor and return unit at once, so it runs later on that executor.
        switch (i) {
            default:
                ExecutorService executor = DialogHelper.executor;
                // If the executor cannot accept the task, execute throws
                // RejectedExecutionException, which propagates to the caller of invoke.
                DialogHelper.executor.execute(new TaskRunnable2(sharing, activity, tracker, config));
                return unit;
            case 0:
                ExecutorService executor2 = DialogHelper.executor;
                DialogHelper.executor.execute(new TaskRunnable2(sharing, activity, tracker, config));
                return unit;
        }
    }
}
