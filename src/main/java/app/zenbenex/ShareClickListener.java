/*
 * On a click, disables the button, dismisses the dialog and queues a TaskRunnable2 on
 * DialogHelper's shared executor. The task carries the sharing manager, activity, theme and dialog
 * task.
 */
package app.zenbenex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import app.audio2.SharingManager;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutorService;

public final class ShareClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Button button;
    public final Dialog dialog;
    public final DialogTask listener;
    public final SharingManager sharing;
    public final ThemeStyle theme;

    public ShareClickListener(Button button, Dialog dialog, Activity activity, SharingManager sharingManager, ThemeStyle themeStyle, DialogTask dialogTask) {
        this.button = button;
        this.dialog = dialog;
        this.activity = activity;
        this.sharing = sharingManager;
        this.theme = themeStyle;
        this.listener = dialogTask;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity = this.activity;
        // Each captured value is checked first, so a null one throws before any UI change.
        Intrinsics.checkNotNullParameter(activity, "$activity");
        SharingManager sharing = this.sharing;
        Intrinsics.checkNotNullParameter(sharing, "$sharing");
        ThemeStyle theme = this.theme;
        Intrinsics.checkNotNullParameter(theme, "$theme");
        // A disabled button ignores further clicks while the dialog closes and the task is queued.
        this.button.setEnabled(false);
        this.dialog.dismiss();
        ExecutorService executorService = DialogHelper.executor;
        // The task is queued on the executor rather than run inside this click handler.
        DialogHelper.executor.execute(new TaskRunnable2(sharing, activity, theme, this.listener));
    }
}
