/*
 * Copies the top and bottom system bar insets into the PanelLayout and asks for a new layout only
 * when either value changed. It returns the insets it was given.
 */
package app.zenbenex;

import android.view.View;
import android.view.WindowInsets;
import kotlin.Pair;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final PanelLayout host;

    public WindowInsetsListener(PanelLayout panelLayout) {
        this.host = panelLayout;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        Pair systemBarInsets = WindowUtils.systemBarInsets(windowInsets);
        int top = ((Number) systemBarInsets.getFirst()).intValue();
        int bottom = ((Number) systemBarInsets.getSecond()).intValue();
        PanelLayout panelLayout = this.host;
        // Skipping unchanged values means repeated dispatches with the same bars cause no layout
        // pass.
        if (top != panelLayout.insetTop || bottom != panelLayout.insetBottom) {
            panelLayout.insetTop = top;
            panelLayout.insetBottom = bottom;
            panelLayout.requestLayout();
        }
        return windowInsets;
    }
}
