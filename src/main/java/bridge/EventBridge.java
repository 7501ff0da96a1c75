package bridge;

import android.os.Handler;
import android.os.Looper;

import app.support.SupportPlugin;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Push events for Dart: each goes to the push channel of every engine the support plugin is attached to. */
public final class EventBridge {
    private EventBridge() {
    }

    /** Calls method on each attached push channel, on the main thread (pushes arrive on other threads). */
    public static void send(String method, Object arguments) {
        List<SupportPlugin> plugins;
        synchronized (SupportPlugin.engines) {
            plugins = new ArrayList<>(SupportPlugin.engines);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SupportPlugin plugin : plugins) {
                MethodChannel channel = plugin.pushChannel;
                if (channel != null) {
                    channel.invokeMethod(method, arguments, null);
                }
            }
        });
    }

    /** The update push Dart gets (opened or received): its id, app, version and type. */
    public static Map<String, Object> updatePayload(String id, String app, String version, String type) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("id", id);
        payload.put("app", app);
        payload.put("version", version);
        payload.put("type", type);
        return payload;
    }

    /** The push token as Dart gets it (answer to "token" and the "token" event). */
    public static Map<String, Object> tokenPayload(String token) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("token", token);
        return payload;
    }
}
