/*
 * Runs callbacks for a one-time completion. notifyListeners sets completed and calls each
 * registered callback, and a callback added after that is called at once. Exceptions from
 * callbacks are caught so that one failure does not stop the rest.
 */
package app.zenbenex;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function0;

public final class ListenerRegistry {
    public final AtomicBoolean completed = new AtomicBoolean(false);
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public volatile boolean closed;

    public final void notifyListeners() {
        this.completed.set(true);
        for (Function0 clock : (CopyOnWriteArrayList<Function0>) this.listeners) {
            try {
                clock.invoke();
            } catch (Exception ignored) {
            }
        }
    }

    public final Subscription addListener(Function0 clock) {
        // Adding before checking completed means a callback racing notifyListeners is never
        // missed, though it can run twice.
        this.listeners.add(clock);
        if (this.completed.get()) {
            try {
                clock.invoke();
            } catch (Exception ignored) {
            }
        }
        return new Subscription(this, clock);
    }
}
