// Stand-in for share_plus's dev.fluttercommunity.plus.share.SharePlusPlugin and its MethodCallHandler: channel
// dev.fluttercommunity.plus/share, "share" {text, uri, subject, title, paths, mimeTypes} through the app's
// MediaShareApiHandler share role; answered with the chosen target when the chooser returns.
package dev.fluttercommunity.plus.share;

import ai.quaroren.tajweedformer.core.MediaShareApiHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SharePlusPlugin implements FlutterPlugin, ActivityAware {
    private final qb.b_2 manager = new qb.b_2();
    private final MediaShareApiHandler share = new MediaShareApiHandler();
    private MethodChannel channel;
    private ActivityPluginBinding activityBinding;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        String authority = binding.getApplicationContext().getPackageName() + ".flutter.share_provider";
        share.applicationContext = binding.getApplicationContext();
        share.inner = kotlin.LazyKt.lazy(() -> authority);
        share.callInfo = kotlin.LazyKt.lazy(() -> android.os.Build.VERSION.SDK_INT >= 31 ? 33554432 : 0);
        share.cache = manager;
        channel = new MethodChannel(binding.getBinaryMessenger(), "dev.fluttercommunity.plus/share");
        channel.setMethodCallHandler((call, result) -> {
            if (!"share".equals(call.method)) {
                result.notImplemented();
                return;
            }
            if (!manager.setCallback(result)) {
                return;
            }
            try {
                share.shareFiles((Map) call.arguments);
            } catch (Throwable e) {
                manager.clear();
                result.error("Share failed", e.getMessage(), null);
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        binding.addActivityResultListener(manager);
        share.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        activityBinding.removeActivityResultListener(manager);
        activityBinding = null;
        share.activity = null;
    }
}
