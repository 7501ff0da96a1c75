// Stand-in for androidx.appcompat's ThemeUtils, under the name its callers use: a = getDisabledThemeAttrColor,
// b(..) = getThemeAttrColor, c(..) = getThemeAttrColorStateList; the int[] fields are the state sets
// (b disabled, c focused, d pressed, e checked, f empty).
package p;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public final class d0 {
    public static final int[] b = {-android.R.attr.state_enabled};
    public static final int[] c = {android.R.attr.state_focused};
    public static final int[] d = {android.R.attr.state_pressed};
    public static final int[] e = {android.R.attr.state_checked};
    public static final int[] f = new int[0];

    private d0() {
    }

    public static int b(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList c(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }

    public static int a(Context context, int attr) {
        ColorStateList list = c(context, attr);
        if (list != null && list.isStateful()) {
            return list.getColorForState(b, list.getDefaultColor());
        }
        int color = b(context, attr);
        // the disabled colour is the theme colour at the platform's disabled alpha (0.3)
        return (color & 0x00FFFFFF) | (Math.round(0.3f * (color >>> 24)) << 24);
    }
}
