// Stand-in for androidx.activity's EdgeToEdgeApi35: the platform draws edge to edge and ignores bar colours; only
// the decor fitting, contrast and bar icon appearance are set.
package androidx.activity;

import android.view.View;
import android.view.Window;

public class EdgeToEdgeApi35 extends EdgeToEdgeApi30 {
    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
                      boolean statusBarIsDark, boolean navigationBarIsDark) {
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarContrastEnforced(false);
        appearance(window, statusBarIsDark, navigationBarIsDark);
    }
}
