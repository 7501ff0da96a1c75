// Stand-in for androidx.appcompat's ResourceManagerInternal, under the name its callers use:
// e = getPorterDuffColorFilter.
package p;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class n_2 {
    private n_2() {
    }

    public static PorterDuffColorFilter e(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }
}
