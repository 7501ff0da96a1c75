// Stand-in for the `record` Flutter plugin's com.llfbandit.record.RecordPlugin: the FlutterPlugin that puts the
// plugin's method call handler (merged by R8 into recorder.RecorderBridge: container = permission manager,
// webView = messenger, token = Context, received = the recorders by id) on "com.llfbandit.record/messages", and
// hands the activity and its permission results to the permission manager.
package com.llfbandit.record;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import recorder.RecorderBridge;

public class RecordPlugin implements FlutterPlugin, ActivityAware {
    public static final String MESSAGES_CHANNEL = "com.llfbandit.record/messages";

    private final v9.a_2 permissionManager = new v9.a_2();
    private MethodChannel methodChannel;
    private RecorderBridge callHandler;
    private ActivityPluginBinding activityBinding;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        callHandler = new RecorderBridge(permissionManager, binding.getBinaryMessenger(),
                binding.getApplicationContext(), new ConcurrentHashMap<String, u9.c_2>());
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), MESSAGES_CHANNEL);
        methodChannel.setMethodCallHandler(callHandler);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
        Map<String, u9.c_2> recorders = (Map<String, u9.c_2>) callHandler.received;
        for (Map.Entry<String, u9.c_2> entry : new ArrayList<>(recorders.entrySet())) {
            callHandler.disposeRecorder(entry.getValue(), entry.getKey(), null);
        }
        callHandler = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        permissionManager.t = binding.getActivity();
        binding.addRequestPermissionsResultListener(permissionManager);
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
        if (activityBinding != null) {
            activityBinding.removeRequestPermissionsResultListener(permissionManager);
            activityBinding = null;
        }
        permissionManager.t = null;
        permissionManager.s = null;
    }
}
