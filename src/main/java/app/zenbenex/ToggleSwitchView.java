/*
 * Draws a pill-shaped on/off switch in the checked or unchecked color from its ColorSet, with a
 * white round knob at one end. Every change of state goes through updateChecked, which redraws
 * and, when asked, reports the new value to onChange; setChecked and toggle always report it. The
 * reversed flag swaps which end the knob takes for a given state. The view hides itself from
 * accessibility services.
 */
package app.zenbenex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

import app.audio2.ColorSet;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleSwitchView extends View implements Checkable {
    public boolean checked;
    public Function1 onChange;
    public final Paint paint;
    public final boolean reversed;
    public final RectF rect;
    public final ColorSet theme;

    public ToggleSwitchView(Context ctx, ColorSet toggleColors, boolean z) {
        super(ctx);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.theme = toggleColors;
        this.reversed = z;
        // Flag 1 turns on anti-aliasing for the rounded shapes.
        this.paint = new Paint(1);
        this.rect = new RectF();
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO.
        setImportantForAccessibility(2);
    }

    public final void updateChecked(boolean z, boolean callCallback) {
        // Setting the current value again changes nothing and fires no callback.
        if (this.checked != z) {
            this.checked = z;
            invalidate();
            // Passing false lets code sync the state without a callback.
            if (callCallback) {
                Function1 callback = this.onChange;
                if (callback != null) {
                    callback.invoke(Boolean.valueOf(z));
                }
            }
        }
    }

    public final Function1 getOnChange() {
        return this.onChange;
    }

    @Override // android.widget.Checkable
    public final boolean isChecked() {
        return this.checked;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = getWidth();
        float height = getHeight();
        ColorSet toggleColors = this.theme;
        Paint paint = this.paint;
        paint.setColor(this.checked ? toggleColors.checkedColor : toggleColors.uncheckedColor);
        RectF rectF = this.rect;
        rectF.set(0.0f, 0.0f, width, height);
        // Using half the height as the corner radius gives fully round ends.
        float f = height / 2;
        canvas.drawRoundRect(rectF, f, f, paint);
        float fApplyDimension = TypedValue.applyDimension(1, 3.0f, getResources().getDisplayMetrics());
        // The knob radius is half the height minus a 3 dp inset. At 32 dp tall that is 13 dp, so
        // the knob centre sits 16 dp from the left, or at 36 dp when the switch is 52 dp wide.
        float f2 = f - fApplyDimension;
        // The knob sits on the right when the checked state differs from the reversed flag.
        boolean z = false;
        if (this.checked != this.reversed) {
            z = true;
        }
        toggleColors.getClass();
        paint.setColor(-1);
        canvas.drawCircle(z ? (width - fApplyDimension) - f2 : fApplyDimension + f2, f, f2, paint);
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        // Always reports 52 by 32 dp, whatever the parent allows.
        setMeasuredDimension(kotlin.math.MathKt.roundToInt(TypedValue.applyDimension(1, 52.0f, getResources().getDisplayMetrics())), kotlin.math.MathKt.roundToInt(TypedValue.applyDimension(1, 32.0f, getResources().getDisplayMetrics())));
    }

    @Override // android.widget.Checkable
    public void setChecked(boolean z) {
        updateChecked(z, true);
    }

    public final void setOnChange(Function1 callback) {
        this.onChange = callback;
    }

    @Override // android.widget.Checkable
    public final void toggle() {
        setChecked(!this.checked);
    }
}
