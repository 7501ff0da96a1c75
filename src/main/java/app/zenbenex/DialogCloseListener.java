/*
 * Reports a dialog dismissal to the given handler as ShareChoice.CLOSED, unless a flag shared
 * through a BooleanRef is already set when the dismissal happens.
 */
package app.zenbenex;

import android.content.DialogInterface;

import app.audio2.ShareChoice;

public final class DialogCloseListener implements DialogInterface.OnDismissListener {
    public final kotlin.jvm.internal.Ref.BooleanRef dialogState;
    public final ExitHandler callback;

    public DialogCloseListener(kotlin.jvm.internal.Ref.BooleanRef booleanRef, ExitHandler exitHandler) {
        this.dialogState = booleanRef;
        this.callback = exitHandler;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        // When the shared flag is set, the dismissal reports nothing at all.
        if (this.dialogState.element) {
            return;
        }
        ShareChoice closed = ShareChoice.CLOSED;
        this.callback.invoke(closed);
    }
}
