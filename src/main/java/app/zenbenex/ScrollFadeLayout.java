/*
 * Wraps a vertical content column in a ScrollView and paints background-colored fades over
 * whichever edges still hide content. Scroll changes are handed to ScrollInvalidator along with
 * this layout. The startAtEnd flag makes the next layout pass jump once to the bottom.
 */
package app.zenbenex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;


import kotlin.jvm.internal.Intrinsics;

public final class ScrollFadeLayout extends FrameLayout {
    public final ScrollView scroll;
    public boolean startAtEnd;
    public final GradientDrawable topShade;
    public final GradientDrawable bottomShade;

    public ScrollFadeLayout(Context ctx, int bgColor, LinearLayout inner) {
        super(ctx);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.scroll = new ScrollView(ctx);
        // Masking with 0x00FFFFFF keeps the RGB and zeroes alpha, so 0xFF202020 becomes 0x00202020
        // and each gradient fades to clear in the same hue.
        int transparentColor = 16777215 & bgColor;
        int[] iArr = {transparentColor, bgColor};
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // Goes from clear at its top to solid at its bottom, and is drawn over the bottom edge.
        this.topShade = new GradientDrawable(orientation, iArr);
        int[] iArr2 = {bgColor, transparentColor};
        this.bottomShade = new GradientDrawable(orientation, iArr2);
        this.scroll.setVerticalScrollBarEnabled(false);
        this.scroll.setFillViewport(false);
        this.scroll.addView(inner, new FrameLayout.LayoutParams(-1, -2));
        addView(this.scroll, new FrameLayout.LayoutParams(-1, -2));
        this.scroll.setOnScrollChangeListener(new ScrollInvalidator(this));
        // FrameLayout skips its own drawing by default; this turns that off.
        setWillNotDraw(false);
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void dispatchDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Children are drawn first so the fades sit on top of the content.
        super.dispatchDraw(canvas);
        float f = getResources().getDisplayMetrics().density;
        // When more content lies below, a 40 dp fade covers the bottom edge; that is 80 px at
        // density 2.
        if (this.scroll.canScrollVertically(1)) {
            int iB0 = kotlin.math.MathKt.roundToInt(f * 40.0f);
            this.topShade.setBounds(0, getHeight() - iB0, getWidth(), getHeight());
            this.topShade.draw(canvas);
        }
        // When more content lies above, a 28 dp fade covers the top edge.
        if (this.scroll.canScrollVertically(-1)) {
            this.bottomShade.setBounds(0, 0, getWidth(), kotlin.math.MathKt.roundToInt(f * 28.0f));
            this.bottomShade.draw(canvas);
        }
    }

    public final ScrollView getScroll() {
        return this.scroll;
    }

    public final boolean getStartAtEnd() {
        return this.startAtEnd;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onLayout(boolean z, int l, int t, int r, int b) {
        super.onLayout(z, l, t, r, b);
        // A one-shot jump: the flag is cleared so later layouts keep the position. A 1200 px
        // column in an 800 px view scrolls to 400, and a shorter column scrolls to 0.
        if (this.startAtEnd) {
            this.startAtEnd = false;
            View childAt = this.scroll.getChildAt(0);
            this.scroll.scrollTo(0, Math.max(0, (childAt != null ? childAt.getHeight() : 0) - this.scroll.getHeight()));
        }
    }

    public final void setStartAtEnd(boolean z) {
        this.startAtEnd = z;
    }
}
