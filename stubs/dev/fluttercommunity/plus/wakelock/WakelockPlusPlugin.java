// Stand-in for wakelock_plus's Android plugin class: it sets up the pigeon channels (the project's
// WakelockPlusSetup) with itself as the api; toggle keeps the host activity's screen on (FLAG_KEEP_SCREEN_ON) or
// lets it go, isEnabled says whether the flag is set.
package dev.fluttercommunity.plus.wakelock;

import android.app.Activity;
import android.view.WindowManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import unnamed.IsEnabledMessage;
import unnamed.ToggleMessage;
import unnamed.WakelockPlusSetup;

import wakelock.Outcome;

public final class WakelockPlusPlugin implements FlutterPlugin, ActivityAware, Outcome {
    private Activity activity;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        WakelockPlusSetup.setUp(WakelockPlusSetup.INSTANCE, binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        WakelockPlusSetup.setUp(WakelockPlusSetup.INSTANCE, binding.getBinaryMessenger(), null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void toggle(ToggleMessage message) {
        if (activity == null) {
            // An IllegalStateException is thrown here and in isEnabled; wakelock_plus throws its
            // own NoActivityException with this message.
            throw new IllegalStateException("wakelock requires a foreground activity");
        }
        if (Boolean.TRUE.equals(message.enabled)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public IsEnabledMessage isEnabled() {
        if (activity == null) {
            throw new IllegalStateException("wakelock requires a foreground activity");
        }
        return new IsEnabledMessage(
                (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
