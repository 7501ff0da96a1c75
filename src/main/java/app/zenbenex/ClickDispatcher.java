package app.zenbenex;

import android.view.View;

/**
 * kind fixes the type target must have. A mismatch surfaces as ClassCastException on click.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 and 1 behave alike, as do 3 and 4. Any kind above 4 treats target as a
        // ToggleSwitchView.
        switch (this.kind) {
            case 0:
                ((DeferredAction) this.target).run();
                return;
            case 1:
                ((DeferredAction) this.target).run();
                return;
            case 2:
                ((fd.a_2) ((gd.k) this.target)).b();
                return;
            case 3:
                ((ShareDialogAction) this.target).run();
                return;
            case 4:
                ((ShareDialogAction) this.target).run();
                return;
            default:
                ToggleSwitchView toggleSwitchView = (ToggleSwitchView) this.target;
                gd.j_2.e(toggleSwitchView, "$sw");
                toggleSwitchView.toggle();
                return;
        }
    }

    /**
     * Always kind 2, matching the callback branch in onClick.
     */
    public ClickDispatcher(fd.a_2 callback) {
        this.kind = 2;
        this.target = (gd.k) callback;
    }
}
