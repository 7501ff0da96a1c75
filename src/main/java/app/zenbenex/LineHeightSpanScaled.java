/*
 * Line-height span that sets each line's height to scale times the paint's text size, rounded up,
 * and recenters ascent and descent around the original glyph box.
 */
package app.zenbenex;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

import kotlin.jvm.internal.Intrinsics;

public final class LineHeightSpanScaled implements LineHeightSpan.WithDensity {
    public final float scale;

    public LineHeightSpanScaled(float scale) {
        this.scale = scale;
    }

    /**
     * The overload without a paint leaves the metrics unchanged; only the overload that receives a
     * TextPaint adjusts them.
     */
    @Override
    public final void chooseHeight(CharSequence charSequence, int start, int end, int spanStartV, int lineHeight, Paint.FontMetricsInt fontMetricsInt) {
    }

    @Override
    public final void chooseHeight(CharSequence charSequence, int start, int end, int spanStartV, int lineHeight, Paint.FontMetricsInt fontMetricsInt, TextPaint textPaint) {
        Intrinsics.checkNotNullParameter(fontMetricsInt, "fm");
        Intrinsics.checkNotNullParameter(textPaint, "paint");
        int naturalHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        if (naturalHeight <= 0) {
            return;
        }
        int targetHeight = (int) ((float) Math.ceil(this.scale * textPaint.getTextSize()));
        // Spread the extra height evenly around the existing descent.
        int newDescent = ((int) Math.ceil((targetHeight - naturalHeight) / 2.0d)) + fontMetricsInt.descent;
        // With scale 1.5, text size 20, ascent -16 and descent 4: target 30, extra 10, descent 9,
        // ascent and top -21, bottom 9. An odd extra gives the descent the larger half.
        fontMetricsInt.descent = newDescent;
        fontMetricsInt.ascent = newDescent - targetHeight;
        fontMetricsInt.top = newDescent - targetHeight;
        fontMetricsInt.bottom = newDescent;
    }
}
