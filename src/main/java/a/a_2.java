package a;

import io.flutter.embedding.engine.FlutterEngine;

/** The generated plugin registrant: adds each Flutter plugin the app holds to the engine, one line each. */
public final class a_2 {
    private a_2() {
    }

    public static void R(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.support.SupportPlugin());
        flutterEngine.getPlugins().add(new dev.fluttercommunity.plus.wakelock.WakelockPlusPlugin());
        flutterEngine.getPlugins().add(new com.llfbandit.record.RecordPlugin());
        flutterEngine.getPlugins().add(new app.protection.ContentProtectionPlugin());
        flutterEngine.getPlugins().add(new com.ryanheise.audioservice.AudioServicePlugin());
        flutterEngine.getPlugins().add(new dev.fluttercommunity.plus.share.SharePlusPlugin());
    }

    /** Hands the support video's outcome ("played" or "error") to the video call waiting for it, once. */
    public static void S(String outcome) {
        kotlin.jvm.functions.Function1 pending = com.obbelor.app_support.SupportVideoActivity.sharedVideoHost;
        com.obbelor.app_support.SupportVideoActivity.sharedVideoHost = null;
        if (pending != null) {
            pending.invoke(outcome);
        }
    }
}
