package app.zenbenex;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener
{
    public final Dialog dialog;
    
    public final fd.a_2 action;
    
    public DismissClickListener(final Dialog dialog, final fd.a_2 action) {
        this.dialog = dialog;
        this.action = action;
    }
    
    /**
     * Dismisses the dialog before running the action, so the action always runs with the dialog
     * already dismissed.
     */
    public final void onClick(final View view) {
        final Dialog dialog = this.dialog;
        gd.j_2.e(dialog, "$d");
        final fd.a_2 action = this.action;
        gd.j_2.e(action, "$action");
        dialog.dismiss();
        action.b();
    }
}
