// Stand-in for androidx.appcompat's DrawableUtils, under the name its callers use: a = canSafelyMutateDrawable.
package p;

import android.graphics.drawable.Drawable;

public final class j_2 {
    private j_2() {
    }

    public static boolean a(Drawable drawable) {
        return true;
    }
}
