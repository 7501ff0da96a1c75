// Stand-in for androidx.core's WindowCompat API 35 / API 30 implementations of setDecorFitsSystemWindows,
// under the name its callers use: h (API 35) and g (API 30).
package b;

import android.view.Window;

public final class o5_2 {
    private o5_2() {
    }

    public static void h(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }

    public static void g(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
