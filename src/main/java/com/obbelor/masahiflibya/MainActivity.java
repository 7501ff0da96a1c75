package com.obbelor.masahiflibya;

import a.a_2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.v_2;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.audio.SoundCuePlugin;

import app.zenbenex.l2_2;

import app.tasks.j0_2;

import engine.EngineFactory;

import fc.q_2;

import j.d0;
import j.p_2;
import j.r_2;
import j.s;
import j.t_2;
import j.u_2;

import j1.w_2;

import java.lang.ref.WeakReference;

import app.platform.NativeCallHandler;
import app.platform.ProgressStreamHandler;
import app.platform.ZenbenexBridge;

import q2.c_2;

import ub.i_2;
import ub.j_2;

import vb.b_2;

public final class MainActivity extends j_2 {

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void e(b_2 flutterEngine) {
        wb.b_2 components = flutterEngine.c;

        // Plugins are registered here unless the fragment was given an injected engine.
        i_2 fragment = Q;
        if (fragment == null) {
            fragment = (i_2) ((w_2) L.t).y.D("flutter_fragment");
        }
        if (fragment == null || !fragment.n0.g) {
            a_2.R(flutterEngine);
        }

        ZenbenexBridge bridge = ZenbenexBridge.INSTANCE;
        // The activity is held weakly so the bridge does not keep it alive after it is destroyed.
        ZenbenexBridge.appContext = getApplicationContext();
        ZenbenexBridge.activityRef = new WeakReference<>(this);

        c_2 messenger = components.w;

        new q_2(messenger, "com.obbelor.quran/tajweedformer")
                .b(new SoundCuePlugin(10));

        new v_2(messenger, "com.obbelor.quran/tajweedformer/events")
                .S(new ProgressStreamHandler());

        // Both channels use NativeCallHandler and are told apart only by the second argument, 0 or
        // 1.
        new q_2(messenger, "com.obbelor.quran/notification_cache")
                .b(new NativeCallHandler(this, 0));

        new q_2(messenger, "com.obbelor.quran/device_capability")
                .b(new NativeCallHandler(this, 1));
    }

    @Override
    public final b_2 h(Context context) {
        return EngineFactory.obtain(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int sdk = Build.VERSION.SDK_INT;
        (sdk >= 31 ? new i0.b_2(this) : new b4.a_2(17, this)).v();
        setupAndCreate(savedInstanceState);

        // Edge-to-edge: transparent status bar, scrimmed navigation bar.
        j0_2 statusDarkMode = new j0_2(12);
        int index = 0;
        d0 statusBarStyle = new d0(0, 0, statusDarkMode);
        int lightScrim = j.q_2.a;
        int darkScrim = j.q_2.b;
        j0_2 navigationDarkMode = new j0_2(12);
        d0 navigationBarStyle = new d0(lightScrim, darkScrim, navigationDarkMode);
        View decorView = getWindow().getDecorView();
        r_2 impl = j.q_2.c;
        // The implementation is chosen once per process by API level (35, 30, 29, 28, else) and
        // reused from the static afterwards.
        if (impl == null) {
            if (sdk >= 35) {
                impl = new j.v_2();
            } else if (sdk >= 30) {
                impl = new u_2();
            } else if (sdk >= 29) {
                impl = new t_2();
            } else if (sdk >= 28) {
                impl = new s();
            } else {
                impl = new r_2();
            }
            j.q_2.c = impl;
        }
        l2_2 applier = new l2_2(impl, statusBarStyle, navigationBarStyle, this, decorView, 4);
        ViewGroup group = (ViewGroup) decorView;
        // Adds a hidden marker view tagged with the implementation unless one is already there.
        while (true) {
            if (index >= group.getChildCount()) {
                Context context = group.getContext();
                View marker = new p_2(applier, context);
                marker.setTag(impl);
                marker.setVisibility(View.GONE);
                marker.setWillNotDraw(true);
                group.addView(marker);
                break;
            }
            int next = index + 1;
            View child = group.getChildAt(index);
            // A null child within getChildCount is treated as an error, not skipped.
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            // The match is on tag type, so a marker added by an earlier onCreate on this decor
            // view stops a second one being added.
            if (child.getTag() instanceof r_2) {
                break;
            }
            index = next;
        }
        // Styles are applied only after the marker is in place, then the implementation is applied
        // to the window.
        applier.run();
        Window window = getWindow();
        impl.a(window);
    }

    public final void setupAndCreate(Bundle savedInstanceState) {
        EngineFactory.obtain(this);
        super.onCreate(savedInstanceState);
    }
}
