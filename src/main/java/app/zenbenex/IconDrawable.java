/*
 * Draws one of four stroked icons from a path that the constructor builds once on a 24-unit grid
 * and that draw scales to the bounds. ShapeKind's ordinal picks the shape and its scale sets the
 * stroke width. Alpha and color filter changes go straight to the shared Paint.
 */
package app.zenbenex;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

public final class IconDrawable extends Drawable {
    public final Path path;
    public final Paint paint;

    public IconDrawable(int color) {
        this(ShapeKind.WAVEFORM, color, false);
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "canvas");
        Rect bounds = getBounds();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        // Empty bounds would give a zero or negative scale, so nothing is drawn.
        if (bounds.isEmpty()) {
            return;
        }
        // Restoring to this count undoes the translate and scale, so later drawing on the canvas
        // is unaffected.
        int save = canvas.save();
        // Translating first places the grid origin at the bounds' top-left. For example, bounds
        // (10,10)-(58,58) give scale 2, and grid point (12,4) lands at (34,18).
        canvas.translate(bounds.left, bounds.top);
        // the icon paths are drawn on a 24x24 grid
        canvas.scale(bounds.width() / 24.0f, bounds.height() / 24.0f);
        canvas.drawPath(this.path, this.paint);
        canvas.restoreToCount(save);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because a stroked shape leaves pixels transparent.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    public IconDrawable(ShapeKind shapeKind, int color, boolean knobOnLeft) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(shapeKind, "icon");
        Path path = new Path();
        int ordinal = shapeKind.ordinal();
        // Ordinal 0 draws five vertical strokes given as (x, top, bottom). They are symmetric
        // about x = 12, with the tallest, from 4 to 20, in the middle.
        if (ordinal == 0) {
            for (kotlin.Triple bar : (List<kotlin.Triple>) kotlin.collections.CollectionsKt.listOf(new kotlin.Triple[]{new kotlin.Triple(Float.valueOf(4.0f), Float.valueOf(10.0f), Float.valueOf(14.0f)), new kotlin.Triple(Float.valueOf(8.0f), Float.valueOf(7.0f), Float.valueOf(17.0f)), new kotlin.Triple(Float.valueOf(12.0f), Float.valueOf(4.0f), Float.valueOf(20.0f)), new kotlin.Triple(Float.valueOf(16.0f), Float.valueOf(7.0f), Float.valueOf(17.0f)), new kotlin.Triple(Float.valueOf(20.0f), Float.valueOf(10.0f), Float.valueOf(14.0f))})) {
                float x = ((Number) bar.getFirst()).floatValue();
                float top = ((Number) bar.getSecond()).floatValue();
                float bottom = ((Number) bar.getThird()).floatValue();
                path.moveTo(x, top);
                path.lineTo(x, bottom);
            }
        } else if (ordinal == 1) {
            // Ordinal 1 draws a rounded capsule, then half of an oval centred at (12, 11.5). The
            // half starts at 180° and sweeps -180° through 90°, the lowest point, ending on the
            // right. A stem then runs from y = 18 to 21.
            RectF rectF = new RectF(9.0f, 3.0f, 15.0f, 14.0f);
            Path.Direction direction = Path.Direction.CW;
            path.addRoundRect(rectF, 3.0f, 3.0f, direction);
            // The pen starts at the arc's start point, so the line that arcTo adds from the
            // current point has zero length.
            path.moveTo(5.5f, 11.5f);
            path.arcTo(new RectF(5.5f, 5.0f, 18.5f, 18.0f), 180.0f, -180.0f, false);
            path.moveTo(12.0f, 18.0f);
            path.lineTo(12.0f, 21.0f);
        } else if (ordinal == 2) {
            // Ordinal 2 draws a closed outline through (19,6), (19,11.5), the bottom point (12,21)
            // and (5,11.5) back to (12,3). It then draws an open check mark from (9,12) through
            // (11.2,14.2) to (15.2,10).
            path.moveTo(12.0f, 3.0f);
            path.rLineTo(7.0f, 3.0f);
            path.rLineTo(0.0f, 5.5f);
            path.rCubicTo(0.0f, 4.3f, -2.9f, 7.6f, -7.0f, 9.5f);
            path.rCubicTo(-4.1f, -1.9f, -7.0f, -5.2f, -7.0f, -9.5f);
            path.lineTo(5.0f, 6.0f);
            path.rLineTo(7.0f, -3.0f);
            path.close();
            path.moveTo(9.0f, 12.0f);
            path.rLineTo(2.2f, 2.2f);
            path.lineTo(15.2f, 10.0f);
        } else if (ordinal == 3) {
            // Ordinal 3 draws a rounded track from x = 2.5 to 21.5 with a circular knob centred at
            // x = 7.5 when knobOnLeft is true, otherwise at 16.5. Any other ordinal leaves the
            // path empty.
            RectF rectF2 = new RectF(2.5f, 7.0f, 21.5f, 17.0f);
            Path.Direction direction2 = Path.Direction.CW;
            path.addRoundRect(rectF2, 5.0f, 5.0f, direction2);
            path.addCircle(knobOnLeft ? 7.5f : 16.5f, 12.0f, 2.4f, direction2);
        }
        this.path = path;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. Round caps and joins give the open strokes rounded ends
        // and corners.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(shapeKind.scale);
        paint.setColor(color);
        this.paint = paint;
    }
}
