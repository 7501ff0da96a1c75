package app.protection;

import com.obbelor.contentprotection.NativeRelease;

import ec.i_2;

/**
 * The content_protection channel's background work, chosen by kind: 0 reads the release payload from the native
 * library and answers it (null when it has none or cannot be read); 1 gathers the device signals.
 */
public final class Outcome implements Runnable {
    public final ContentProtectionPlugin plugin;
    public final i_2 result;
    public final int kind;

    public Outcome(ContentProtectionPlugin plugin, i_2 result, int kind) {
        this.plugin = plugin;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ContentProtectionPlugin.collectSignals(plugin, result);
            return;
        }
        byte[] payload = null;
        try {
            payload = NativeRelease.INSTANCE.read(plugin.appContext);
        } catch (Throwable ignored) {
        }
        byte[] answer = payload;
        // Answered on the main thread, as every other reply of the plugin.
        plugin.mainHandler.post(() -> result.a(answer));
    }
}
