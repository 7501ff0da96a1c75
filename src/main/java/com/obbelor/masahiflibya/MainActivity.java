/*
 * Hosts the Flutter UI in a fragment activity. onCreate installs the splash screen, then runs
 * setupAndCreate, which obtains the engine from EngineFactory before the superclass onCreate, and
 * finally applies edge-to-edge bar styles directly. configureFlutterEngine stores the application
 * context and a weak reference to this activity in ZenbenexBridge. It then binds three method
 * channels and one event channel on the engine's binary messenger. provideFlutterEngine hands the
 * framework the engine from EngineFactory.
 */
package com.obbelor.masahiflibya;

import a.a_2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import io.flutter.plugin.common.EventChannel;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.audio.SoundCuePlugin;

import androidx.activity.EdgeToEdge;
import androidx.core.splashscreen.SplashScreen;

import androidx.activity.SystemBarStyle.AutoDetectDarkMode;

import engine.EngineFactory;

import io.flutter.plugin.common.MethodChannel;

import androidx.activity.SystemBarStyle;
import androidx.activity.EdgeToEdge.ReapplyView;
import androidx.activity.EdgeToEdgeBase;
import androidx.activity.EdgeToEdgeApi28;
import androidx.activity.EdgeToEdgeApi29;
import androidx.activity.EdgeToEdgeApi30;

import androidx.fragment.app.FragmentHostCallback;

import java.lang.ref.WeakReference;

import app.platform.NativeCallHandler;
import app.platform.ProgressStreamHandler;
import app.platform.ZenbenexBridge;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public final class MainActivity extends FlutterFragmentActivity {

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        io.flutter.embedding.engine.dart.DartExecutor components = flutterEngine.getDartExecutor();

        // Plugins are registered here unless the fragment was given an injected engine.
        FlutterFragment fragment = flutterFragment;
        // The cached flutterFragment field may still be unset here, so the fragment is looked up
        // by its "flutter_fragment" tag.
        if (fragment == null) {
            fragment = (FlutterFragment) ((FragmentHostCallback) mFragments.mHost).mFragmentManager.findFragmentByTag("flutter_fragment");
        }
        if (fragment == null || !fragment.delegate.isFlutterEngineFromHost) {
            a_2.R(flutterEngine);
        }

        ZenbenexBridge bridge = ZenbenexBridge.INSTANCE;
        ZenbenexBridge.appContext = getApplicationContext();
        // A weak reference keeps the bridge from holding a destroyed activity alive; the
        // application context lives as long as the process.
        ZenbenexBridge.activityRef = new WeakReference<>(this);

        BinaryMessenger messenger = components.getBinaryMessenger();

        new MethodChannel(messenger, "com.obbelor.quran/tajweedformer")
                .setMethodCallHandler(new SoundCuePlugin(10));

        new EventChannel(messenger, "com.obbelor.quran/tajweedformer/events")
                .setStreamHandler(new ProgressStreamHandler());

        // This channel and the next get separate NativeCallHandler instances that differ only in
        // the int argument, 0 versus 1.
        new MethodChannel(messenger, "com.obbelor.quran/notification_cache")
                .setMethodCallHandler(new NativeCallHandler(this, 0));

        new MethodChannel(messenger, "com.obbelor.quran/device_capability")
                .setMethodCallHandler(new NativeCallHandler(this, 1));
    }

    @Override
    public final FlutterEngine provideFlutterEngine(Context context) {
        return EngineFactory.obtain(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int sdk = Build.VERSION.SDK_INT;
        (sdk >= 31 ? new SplashScreen.Impl31(this) : new SplashScreen.Impl(this)).install();
        setupAndCreate(savedInstanceState);

        // Edge-to-edge: transparent status bar, scrimmed navigation bar.
        AutoDetectDarkMode statusDarkMode = new AutoDetectDarkMode();
        int index = 0;
        // Scrims of 0 for both light and dark make the status bar fully transparent in either
        // theme.
        SystemBarStyle statusBarStyle = new SystemBarStyle(0, 0, statusDarkMode);
        int lightScrim = EdgeToEdge.DefaultLightScrim;
        int darkScrim = EdgeToEdge.DefaultDarkScrim;
        AutoDetectDarkMode navigationDarkMode = new AutoDetectDarkMode();
        // The navigation bar keeps the library's default light and dark scrims, so it stays
        // readable over content.
        SystemBarStyle navigationBarStyle = new SystemBarStyle(lightScrim, darkScrim, navigationDarkMode);
        View decorView = getWindow().getDecorView();
        EdgeToEdgeBase impl = EdgeToEdge.Impl;
        // The implementation is picked once by API level and cached in EdgeToEdge.Impl, so later
        // activities reuse it.
        if (impl == null) {
            if (sdk >= 35) {
                impl = new androidx.activity.EdgeToEdgeApi35();
            } else if (sdk >= 30) {
                impl = new EdgeToEdgeApi30();
            } else if (sdk >= 29) {
                impl = new EdgeToEdgeApi29();
            } else if (sdk >= 28) {
                impl = new EdgeToEdgeApi28();
            } else {
                impl = new EdgeToEdgeBase();
            }
            EdgeToEdge.Impl = impl;
        }
        EdgeToEdge.SetUp applier = new EdgeToEdge.SetUp(impl, statusBarStyle, navigationBarStyle, this, decorView);
        ViewGroup group = (ViewGroup) decorView;
        // Adds a hidden marker view tagged with the implementation unless one is already there.
        while (true) {
            // Reached only when no child is tagged with an EdgeToEdgeBase. The new marker is
            // tagged with impl itself, so running onCreate again on the same decor view finds it
            // and adds no second marker.
            if (index >= group.getChildCount()) {
                Context context = group.getContext();
                View marker = new ReapplyView(applier, context);
                marker.setTag(impl);
                marker.setVisibility(View.GONE);
                marker.setWillNotDraw(true);
                group.addView(marker);
                break;
            }
            int next = index + 1;
            View child = group.getChildAt(index);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof EdgeToEdgeBase) {
                break;
            }
            index = next;
        }
        // The styles are applied on every onCreate, whether or not a marker was just added.
        applier.run();
        Window window = getWindow();
        // Cutout handling is also delegated to the API-specific implementation.
        impl.adjustLayoutInDisplayCutoutMode(window);
    }

    public final void setupAndCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the factory has been called before the Flutter superclass
        // sets up its fragment and engine.
        EngineFactory.obtain(this);
        super.onCreate(savedInstanceState);
    }
}
