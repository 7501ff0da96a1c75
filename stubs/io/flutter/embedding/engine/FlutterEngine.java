// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngine: no Dart VM or renderer, only the
// messenger (DartExecutor) and the plugin registry, which attaches each plugin added to it; the activity control
// surface attaches the ActivityAware plugins to the host activity and hands them its new intents and permission
// results.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.NewIntentListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final PluginRegistry registry = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            if (plugins.containsKey(plugin.getClass())) {
                return;
            }
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, FlutterEngine.this));
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.containsKey(pluginClass);
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.get(pluginClass);
        }
    };

    private ActivityBinding activityBinding;
    private final ActivityControlSurface activityControlSurface = new ActivityControlSurface() {
        @Override
        public void attachToActivity(Activity activity) {
            // Plugins only ever get onAttachedToActivity and onDetachedFromActivity here, while
            // the real engine sends the ForConfigChanges pair when the activity is recreated for a
            // configuration change.
            detachFromActivity();
            activityBinding = new ActivityBinding(activity);
            for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
                }
            }
        }

        @Override
        public void detachFromActivity() {
            if (activityBinding == null) {
                return;
            }
            for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
            }
            activityBinding = null;
        }

        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean handled = false;
            if (activityBinding != null) {
                for (RequestPermissionsResultListener listener : new ArrayList<>(activityBinding.permissionListeners)) {
                    handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
                }
            }
            return handled;
        }

        @Override
        public void onNewIntent(Intent intent) {
            if (activityBinding != null) {
                for (NewIntentListener listener : new ArrayList<>(activityBinding.intentListeners)) {
                    listener.onNewIntent(intent);
                }
            }
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean handled = false;
            if (activityBinding != null) {
                for (ActivityResultListener listener : new ArrayList<>(activityBinding.resultListeners)) {
                    handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
                }
            }
            return handled;
        }
    };

    private static final class ActivityBinding implements ActivityPluginBinding {
        final Activity activity;
        final Set<RequestPermissionsResultListener> permissionListeners = new LinkedHashSet<>();
        final Set<NewIntentListener> intentListeners = new LinkedHashSet<>();
        final Set<ActivityResultListener> resultListeners = new LinkedHashSet<>();

        ActivityBinding(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionListeners.remove(listener);
        }

        @Override
        public void addActivityResultListener(ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(ActivityResultListener listener) {
            resultListeners.remove(listener);
        }

        @Override
        public void addOnNewIntentListener(NewIntentListener listener) {
            intentListeners.add(listener);
        }

        @Override
        public void removeOnNewIntentListener(NewIntentListener listener) {
            intentListeners.remove(listener);
        }
    }

    public FlutterEngine(Context context) {
        // The real constructor also registers the generated plugins by default, but here the
        // registry starts empty until add() is called.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return activityControlSurface;
    }

    public PluginRegistry getPlugins() {
        return registry;
    }
}
