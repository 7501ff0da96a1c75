package b3;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.support.SupportPlugin;

import com.obbelor.app_support.SupportVideoActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;

/**
 * A call handler whose role is chosen by kind. Kind 12 is the support video channel of SupportPlugin: "play"
 * opens SupportVideoActivity with the call's url (and title) and answers "played" or "error" when it closes.
 */
public final class a_2 implements MethodChannel.MethodCallHandler, t6.b_2 {
    public final int kind;
    public final Object target;

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 27 is datatransport's WorkInitializer critical section (codec ActionTask 25 runs it under the event
     * store's guard): it schedules the store's active contexts. No transport work scheduler exists in this build
     * (nothing builds ActionTask 25 either), so there is nothing to schedule; the section answers null as the real one.
     */
    @Override
    public Object d() {
        if (kind != 27) {
            throw new IllegalStateException("no critical section of kind " + kind);
        }
        return null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        SupportPlugin plugin = (SupportPlugin) target;
        if (!"play".equals(call.method)) {
            result.notImplemented();
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        // The activity hands its outcome to this host once (a.a_2.S); it is answered on the main thread.
        SupportVideoActivity.sharedVideoHost = outcome -> {
            main.post(() -> result.success(outcome));
            return Unit.INSTANCE;
        };
        Context from = plugin.activity != null ? plugin.activity : plugin.context;
        Intent intent = new Intent(from, SupportVideoActivity.class)
                .putExtra("url", (String) call.argument("url"))
                .putExtra("title", (String) call.argument("title"));
        if (plugin.activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }
}
