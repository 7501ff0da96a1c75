// Stand-in for androidx.activity.EdgeToEdge (androidx.activity, enableEdgeToEdge): the default scrims, the
// implementation chosen once per process, the set-up run that applies the bar styles to the window, and the
// hidden view that runs it again when the configuration (dark mode) changes.
package androidx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;

public final class EdgeToEdge {
    public static final int DefaultLightScrim = Color.argb(0xe6, 0xff, 0xff, 0xff);
    public static final int DefaultDarkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
    public static EdgeToEdgeBase Impl;

    private EdgeToEdge() {
    }

    public static final class SetUp implements Runnable {
        private final EdgeToEdgeBase impl;
        private final SystemBarStyle statusBarStyle;
        private final SystemBarStyle navigationBarStyle;
        private final Activity activity;
        private final View view;

        public SetUp(EdgeToEdgeBase impl, SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle,
                     Activity activity, View view) {
            this.impl = impl;
            this.statusBarStyle = statusBarStyle;
            this.navigationBarStyle = navigationBarStyle;
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void run() {
            impl.setUp(statusBarStyle, navigationBarStyle, activity.getWindow(), view,
                    statusBarStyle.detectDarkMode.invoke(view.getResources()),
                    navigationBarStyle.detectDarkMode.invoke(view.getResources()));
        }
    }

    public static final class ReapplyView extends View {
        private final Runnable setUp;

        public ReapplyView(Runnable setUp, Context context) {
            super(context);
            this.setUp = setUp;
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            setUp.run();
        }
    }
}
