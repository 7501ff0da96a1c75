// Stand-in for androidx.activity's EdgeToEdgeApi29: no enforced status bar contrast.
package androidx.activity;

import android.view.View;
import android.view.Window;

public class EdgeToEdgeApi29 extends EdgeToEdgeApi28 {
    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
                      boolean statusBarIsDark, boolean navigationBarIsDark) {
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark);
        // Unlike androidx.activity's EdgeToEdgeApi29, which also sets navigation bar contrast
        // enforcement from the navigation bar style's night mode, this stub leaves navigation bar
        // contrast unchanged.
        window.setStatusBarContrastEnforced(false);
    }
}
