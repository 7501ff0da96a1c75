/*
 * On a click, dismisses the held dialog and then runs the action, so the action always finds the
 * dialog already dismissed; both are checked for null only at click time, not at construction.
 */
package app.zenbenex;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener
{
    public final Dialog dialog;
    
    public final kotlin.jvm.functions.Function0 action;
    
    public DismissClickListener(final Dialog dialog, final kotlin.jvm.functions.Function0 action) {
        this.dialog = dialog;
        this.action = action;
    }
    
    public final void onClick(final View view) {
        final Dialog dialog = this.dialog;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$d");
        final kotlin.jvm.functions.Function0 action = this.action;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "$action");
        dialog.dismiss();
        action.invoke();
    }
}
