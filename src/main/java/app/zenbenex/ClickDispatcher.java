/*
 * Routes a view click to one target fixed at construction, chosen by an integer kind. Kinds 0 and
 * 1 invoke a DeferredAction, kind 2 invokes a Kotlin Function0, kinds 3 and 4 run a
 * ShareDialogAction, and any other kind toggles a ToggleSwitchView.
 */
package app.zenbenex;

import android.view.View;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each case casts target to the type its kind expects, so kind and target must be paired
        // correctly when constructing.
        switch (this.kind) {
            case 0:
                ((DeferredAction) this.target).invoke();
                return;
            case 1:
                ((DeferredAction) this.target).invoke();
                return;
            case 2:
                ((Function0) ((Lambda) this.target)).invoke();
                return;
            case 3:
                ((ShareDialogAction) this.target).run();
                return;
            case 4:
                ((ShareDialogAction) this.target).run();
                return;
            default:
                ToggleSwitchView toggleSwitchView = (ToggleSwitchView) this.target;
                Intrinsics.checkNotNullParameter(toggleSwitchView, "$sw");
                toggleSwitchView.toggle();
                return;
        }
    }

    /**
     * Builds a kind 2 dispatcher. The callback must also be a Kotlin Lambda, because it is cast
     * both here and in onClick.
     */
    public ClickDispatcher(Function0 callback) {
        this.kind = 2;
        this.target = (Lambda) callback;
    }
}
