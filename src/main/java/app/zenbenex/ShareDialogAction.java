package app.zenbenex;

import android.app.Dialog;

import app.audio2.ShareChoice;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * A share-sheet button: kind 0 answers SHARE, kind 1 NOT_NOW. The first press marks the sheet as
 * handled, so the dismissal that follows (see DialogCloseListener) reports nothing more, closes
 * the sheet held in dialogRef and hands the choice to the scheduler. Later presses do nothing.
 */
public final class ShareDialogAction implements Runnable {
    public final Ref.BooleanRef handled;
    public final Function1 scheduler;
    public final Ref.ObjectRef dialogRef;
    public final int kind;

    public ShareDialogAction(Ref.BooleanRef handled, Function1 scheduler, Ref.ObjectRef dialogRef, int kind) {
        this.handled = handled;
        this.scheduler = scheduler;
        this.dialogRef = dialogRef;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (handled.element) {
            return;
        }
        handled.element = true;
        Object dialog = dialogRef.element;
        if (dialog instanceof Dialog) {
            ((Dialog) dialog).dismiss();
        }
        scheduler.invoke(kind == 0 ? ShareChoice.SHARE : ShareChoice.NOT_NOW);
    }
}
