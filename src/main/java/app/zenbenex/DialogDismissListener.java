package app.zenbenex;

import android.app.Dialog;
import android.view.View;

/** A button listener that closes its dialog (kinds 0 to 2 are the delete-confirm cancel, the confirm dialog's second button and the code dialog's OK). */
public final class DialogDismissListener extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements View.OnClickListener, kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final Dialog dialog;
    public final int kind;

    public DialogDismissListener(Dialog dialog, int kind) {
        super(0);
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

    /** As a closer (DispatchTask's sheet: tap outside 0, drag down 1, the consent's closer 2). */
    @Override
    public kotlin.Unit invoke() {
        dialog.dismiss();
        return kotlin.Unit.INSTANCE;
    }
}
