package app.zenbenex;

import android.app.Dialog;
import android.view.View;

/** A button listener that closes its dialog (kinds 0 to 2 are the delete-confirm cancel, the confirm dialog's second button and the code dialog's OK). */
public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public DialogDismissListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
