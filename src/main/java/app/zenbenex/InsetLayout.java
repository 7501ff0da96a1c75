/*
 * Lays out its two buttons at full width inside a 24 dp side margin, below a divider drawn at
 * least one pixel tall. onMeasure must run before onLayout: it picks one shared text size, forces
 * both buttons to the same height, and its height sum is the one onLayout retraces with the same
 * offsets. The larger of the bottom inset and 30 dp is added below the buttons as empty space.
 */
package app.zenbenex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.zenbenex.media.DownloadCoordinator;

/**
 * A bar with a divider line on top and two stacked buttons, share and not now.
 * The button text shrinks, down to a floor, until each label fits in two lines.
 */
public final class InsetLayout extends ViewGroup {
    /**
     * Read only in onMeasure, so a new value takes effect at the next measure pass.
     */
    public int bottomInset;
    public final DownloadCoordinator dimens;
    public final Button shareButton;
    public final Button notNowButton;
    public final Paint dividerPaint;
    /**
     * The share button's size at construction; each shrink search starts from it, so shrinking
     * never compounds across width changes.
     */
    public final float baseTextSize;
    /**
     * Text width used for the last size search; -1 means none yet, so the first onMeasure always
     * searches. Only a width change reruns the search, so new label text alone keeps the current
     * size.
     */
    public int lastWidth;

    public InsetLayout(Context ctx, DownloadCoordinator dimens, Button share, Button notNow) {
        super(ctx);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.dimens = dimens;
        this.shareButton = share;
        this.notNowButton = notNow;
        
        Paint divider = new Paint();
        divider.setColor(((TypefaceConfig) dimens.state).source.dividerColor);
        dividerPaint = divider;
        
        // ViewGroups skip onDraw by default; without this the divider would not be drawn.
        setWillNotDraw(false);
        setBackgroundColor(((TypefaceConfig) dimens.state).source.backgroundColor);
        addView(share);
        addView(notNow);
        baseTextSize = share.getTextSize();
        lastWidth = -1;
    }

    public final int getBottomInset() {
        return bottomInset;
    }

    public final Button getNotNow() {
        return notNowButton;
    }

    public final Button getShare() {
        return shareButton;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "canvas");
        // The divider is dpToPx(1) tall but at least one pixel, so it stays visible when that
        // value rounds to zero; onMeasure and onLayout reserve the same height.
        canvas.drawRect(0.0f, 0.0f, (float)getWidth(), (float)Math.max(1, dimens.dpToPx(1.0f)), dividerPaint);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        DownloadCoordinator d = dimens;
        int padding = d.dpToPx(24.0f);
        int top = Math.max(1, d.dpToPx(1.0f));
        int gap = d.dpToPx(12.0f);
        int currentTop = top + gap;
        
        Button btn = shareButton;
        btn.layout(padding, currentTop, padding + btn.getMeasuredWidth(), currentTop + btn.getMeasuredHeight());
        
        currentTop = currentTop + btn.getMeasuredHeight();
        int yTop2 = currentTop + d.dpToPx(10.0f);
        
        Button btn2 = notNowButton;
        btn2.layout(padding, yTop2, padding + btn2.getMeasuredWidth(), yTop2 + btn2.getMeasuredHeight());
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        DownloadCoordinator d = dimens;
        int buttonsAvailableWidth = Math.max(0, width - d.dpToPx(24.0f) * 2);
        Button btn = shareButton;
        // Both labels are fitted against this width, which subtracts the share button's horizontal
        // padding.
        int textWidth = buttonsAvailableWidth - btn.getPaddingLeft() - btn.getPaddingRight();
        
        if (textWidth != lastWidth) {
            lastWidth = textWidth;
            float scaledFloat = d.dpToPixelsFloat(16.0f);
            float textSize = baseTextSize;
            // Shrinks by 6% per step until both labels fit in at most two lines or the next step
            // would fall under 16 dp. Example with a 48 px base and a 32 px floor: 48, 45.12,
            // 42.41, 39.87, 37.48, 35.23, 33.11, then 31.13 is under the floor, so 33.11 is kept
            // even if a label still needs three lines. A base already under the floor is kept
            // unchanged.
            while (true) {
                float shrunk = 0.94f * textSize;
                if (!(shrunk >= scaledFloat) || (measureLineCount(textWidth, btn, textSize) <= 2 && measureLineCount(textWidth, notNowButton, textSize) <= 2)) {
                    break;
                }
                textSize = shrunk;
            }
            // Both buttons always get the same size; comparing with the share button skips the
            // setters when the search lands on the size already in use.
            if (btn.getTextSize() != textSize) {
                btn.setTextSize(0, textSize);
                notNowButton.setTextSize(0, textSize);
            }
        }
        
        // 1073741824 is MeasureSpec.EXACTLY, so each button gets exactly the available width,
        // which is floored at 0.
        int btnW = View.MeasureSpec.makeMeasureSpec(buttonsAvailableWidth, 1073741824);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, 0); // UNSPECIFIED = 0
        
        // The first pass with unspecified height finds each button's natural height; the second
        // pass forces both to the taller one so the two buttons match.
        btn.measure(btnW, unspecified);
        Button btn2 = notNowButton;
        btn2.measure(btnW, unspecified);
        
        int maxH = Math.max(btn.getMeasuredHeight(), btn2.getMeasuredHeight());
        int exactlyHSpec = View.MeasureSpec.makeMeasureSpec(maxH, 1073741824);
        
        btn.measure(btnW, exactlyHSpec);
        btn2.measure(btnW, exactlyHSpec);
        
        int top = Math.max(1, d.dpToPx(1.0f));
        int gap = d.dpToPx(12.0f);
        int btnBarTop = d.dpToPx(10.0f);
        // Example at 2 px per dp with both buttons 96 px tall: 2 + 24 + 96 + 20 + 96 = 238, and
        // max(60, bottomInset) adds 60 with no inset, giving 298.
        int totalHeight = top + gap + maxH + btnBarTop + maxH;
        
        int contentHeight = Math.max(d.dpToPx(30.0f), bottomInset) + totalHeight;
        setMeasuredDimension(width, contentHeight);
    }

    public final void setBottomInset(int i) {
        bottomInset = i;
    }

    /**
     * Lays out the button's current text with a copy of its paint at the candidate size, so the
     * button itself is untouched while sizes are tried. Width is floored at 1 for StaticLayout;
     * break strategy 1 is high-quality breaking, and font padding is left out.
     */
    public static final int measureLineCount(int maxWidth, Button button, float textSize) {
        TextPaint textPaint = new TextPaint(button.getPaint());
        textPaint.setTextSize(textSize);
        CharSequence text = button.getText();
        StaticLayout staticLayout = StaticLayout.Builder.obtain(button.getText(), 0, text.length(), textPaint, Math.max(1, maxWidth)).setBreakStrategy(1).setIncludePad(false).build();
        return staticLayout.getLineCount();
    }
}
