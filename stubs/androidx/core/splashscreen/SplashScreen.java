// Stand-in for androidx.core.splashscreen.SplashScreen (core-splashscreen): installSplashScreen's per-API
// implementations. install() swaps in the theme named by the postSplashScreenTheme attribute; this app's
// resources set no splash theme, so there is nothing to swap.
package androidx.core.splashscreen;

import android.app.Activity;

public final class SplashScreen {
    private SplashScreen() {
    }

    public static class Impl {
        protected final Activity activity;

        public Impl(Activity activity) {
            this.activity = activity;
        }

        public void install() {
        }
    }

    public static class Impl31 extends Impl {
        public Impl31(Activity activity) {
            super(activity);
        }
    }
}
