// Stand-in for androidx.appcompat's AppCompatDrawableManager, under the name its callers use: b = DEFAULT_MODE.
package p;

import android.graphics.PorterDuff;

public final class c_2 {
    public static final PorterDuff.Mode b = PorterDuff.Mode.SRC_IN;

    private c_2() {
    }
}
