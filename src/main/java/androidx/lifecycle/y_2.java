package androidx.lifecycle;

import android.os.Handler;

import app.config.ConfigLoader;
import app.zenbenex.ModelClient;
import app.zenbenex.TimedTask;

import java.util.concurrent.RejectedExecutionException;

/**
 * ConfigLoader's refresh on its handler thread (kind 2, target = the handler): the cached client
 * reloads or fetches its remote config on its own executor, and the refresh posts itself again a
 * minute later. Quitting the handler's looper drops the next run.
 */
public final class y_2 implements Runnable {
    public final int kind;
    public final Object target;

    public y_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind != 2) {
            throw new IllegalStateException("no refresh of kind " + kind);
        }
        ModelClient client = ConfigLoader.cachedConfig;
        if (client != null && !client.closed) {
            try {
                client.executor.execute(new TimedTask(client, 1));
            } catch (RejectedExecutionException ignored) {
                // The client closed in between; the next run finds the next cached client.
            }
        }
        ((Handler) target).postDelayed(this, 60_000L);
    }
}
