/*
 * Sizes and places a single child panel according to the available width. At 600dp or wider the
 * panel becomes a centred card; otherwise it is a full-width sheet. onMeasure records the choice
 * through setCard and onLayout reads it back with getCard, so layout depends on a preceding
 * measure pass. The inset fields, set through the setters, enter both passes.
 */
package app.zenbenex;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import app.zenbenex.media.DownloadCoordinator;

// Fullscreen overlay holding the panel. A tap that starts and ends outside the panel calls
// onOutside; touches on the panel are not consumed here.
public final class PanelLayout extends ViewGroup {
    public final DownloadCoordinator metrics;
    public final DismissableSheet panel;
    public int insetTop;
    public int insetBottom;
    public kotlin.jvm.functions.Function0 onOutside = null;
    public boolean pressed = false;

    public PanelLayout(Context ctx, DownloadCoordinator metrics, DismissableSheet panel) {
        super(ctx);
        this.metrics = metrics;
        this.panel = panel;
        addView(panel);
        setOnApplyWindowInsetsListener(new WindowInsetsListener(this));
    }

    // True when the event lies outside the panel's bounds.
    public final boolean hitsPanel(MotionEvent event) {
        if (event.getX() < panel.getLeft() || event.getX() > panel.getRight()) return true;
        // The top edge includes translationY, so a panel shifted down by translation counts as
        // starting lower. For example, with top 100 and translationY 40, a touch at y 120 is
        // outside. The bottom edge uses the untranslated getBottom.
        if (event.getY() < panel.getTop() + panel.getTranslationY()) return true;
        return event.getY() > panel.getBottom();
    }

    public final int getInsetBottom() {
        return insetBottom;
    }

    public final int getInsetTop() {
        return insetTop;
    }

    public final kotlin.jvm.functions.Function0 getOnOutside() {
        return onOutside;
    }

    public final DismissableSheet getPanel() {
        return panel;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        DismissableSheet sheet = panel;
        if (sheet.getCard()) {
            // Card mode: centre the card in the area between the top and bottom insets.
            int usableH = h - insetTop - insetBottom;
            // Centres horizontally. For example, width 1080 and a measured card width 960 give
            // left 60.
            int left = (w - sheet.getMeasuredWidth()) / 2;
            // Centres vertically inside the band between the insets, not inside the whole view
            // height.
            int top = insetTop + (usableH - sheet.getMeasuredHeight()) / 2;
            sheet.layout(left, top, left + sheet.getMeasuredWidth(), top + sheet.getMeasuredHeight());
        } else {
            // Sheet mode: full width, starting a little below the top inset.
            int top = insetTop + metrics.dpToPx(10.0f);
            // Uses the same 10dp offset as the sheet height in onMeasure, so the sheet's bottom
            // lands exactly on the view's bottom edge.
            sheet.layout(0, top, w, top + sheet.getMeasuredHeight());
        }
    }

    @Override
    public final void onMeasure(int wSpec, int hSpec) {
        int w = android.view.View.MeasureSpec.getSize(wSpec);
        int h = android.view.View.MeasureSpec.getSize(hSpec);
        DownloadCoordinator m = metrics;
        // Compares pixels against dpToPx(600), so the mode switch point depends on the density
        // dpToPx applies.
        int cardMode = w >= m.dpToPx(600.0f) ? 1 : 0;
        DismissableSheet sheet = panel;
        if (cardMode != 0) {
            // Wide screens: a centred card of at most 480dp width.
            sheet.setCard(true);
            // The card already sits inside the insets, so its bar gets no bottom padding.
            sheet.getBar().setBottomInset(0);
            // The card is 480dp wide, or the width less 24dp on each side if that is narrower. For
            // example, with 3px per dp and w = 800: min(1440, 800 - 144) = 656.
            int cardW = Math.min(m.dpToPx(480.0f), w - m.dpToPx(24.0f) * 2);
            int usableH = h - insetTop - insetBottom; // leave room for the insets
            // Math.max keeps the spec non-negative when insets and margins exceed the height.
            // AT_MOST lets the card be shorter than this.
            int cardH = Math.max(0, usableH - m.dpToPx(24.0f) * 2);
            sheet.measure(
                android.view.View.MeasureSpec.makeMeasureSpec(cardW, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(cardH, android.view.View.MeasureSpec.AT_MOST));
        } else {
            sheet.setCard(false);
            // Narrow screens: full-width sheet whose bar pads for the bottom inset.
            sheet.getBar().setBottomInset(insetBottom);
            sheet.measure(
                android.view.View.MeasureSpec.makeMeasureSpec(w, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(Math.max(0, h - insetTop - m.dpToPx(10.0f)), android.view.View.MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(event, "e");
        // The return value is pressed, so a gesture is claimed only when its DOWN lands outside
        // the panel. A DOWN on the panel returns false, and this view then sees none of that
        // gesture's later events.
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_CANCEL) {
                    // Clearing pressed on cancel stops a later UP from firing the callback.
                    pressed = false;
                }
            } else if (pressed && hitsPanel(event)) {
                pressed = false;
                // The callback is copied into a local before the null check, so a concurrent
                // setOnOutside(null) cannot slip between the check and the call.
                kotlin.jvm.functions.Function0 clock = onOutside;
                if (clock != null) clock.invoke();
            }
        } else {
            pressed = hitsPanel(event);
        }
        return pressed;
    }

    public final void setInsetBottom(int i) {
        insetBottom = i;
    }

    public final void setInsetTop(int i) {
        insetTop = i;
    }

    public final void setOnOutside(kotlin.jvm.functions.Function0 clock) {
        onOutside = clock;
    }
}
