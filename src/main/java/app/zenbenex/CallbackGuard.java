/*
 * Decorates another CacheStore. The put, contains and getMetadata calls pass straight through. Any
 * completed or failed get() permanently turns later clear() calls into no-ops.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CallbackDispatch;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

// Wraps a CacheStore: close() is forwarded only once, get() reports non-null results to the
// tracker and stops tracker2, and clear() is skipped once get() has been called.
public final class CallbackGuard implements CacheStore {
    public final CacheStore cache;
    public final CallbackDispatch tracker;
    public final StopTask tracker2;
    /**
     * Guarded by this object's monitor in close(), so racing close calls forward exactly one close
     * to the wrapped cache.
     */
    public boolean closed;
    /**
     * Volatile so that a get on one thread is seen by clear on another. It is set before the
     * lookup, so even a get that throws disables clear.
     */
    public volatile boolean hasReceived;

    public CallbackGuard(CacheStore cache, CallbackDispatch tracker, StopTask tracker2) {
        this.cache = cache;
        this.tracker = tracker;
        this.tracker2 = tracker2;
    }

    @Override
    public final void close() {
        synchronized (this) {
            if (!this.closed) {
                this.closed = true;
                this.cache.close();
            }
        }
    }

    @Override
    public final void put(int entry, byte[] data) {
        this.cache.put(entry, data);
    }

    @Override
    public final boolean contains(int entry, byte[] data) {
        return this.cache.contains(entry, data);
    }

    @Override
    public final ZenbenexError get(int entry, byte[] data) {
        this.hasReceived = true;
        ZenbenexError result = this.cache.get(entry, data);
        if (result != null) {
            this.tracker.invoke(result);
        }
        // Runs whether or not the lookup found a result. It is skipped only when the wrapped get
        // throws.
        this.tracker2.invoke();
        return result;
    }

    @Override
    public final void clear() {
        if (!this.hasReceived) {
            this.cache.clear();
        }
    }

    @Override
    public final Map getMetadata(String entry) {
        // A null entry throws here, naming the parameter "url", before the wrapped cache is
        // reached.
        Intrinsics.checkNotNullParameter(entry, "url");
        return this.cache.getMetadata(entry);
    }
}
