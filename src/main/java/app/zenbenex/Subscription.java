package app.zenbenex;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Closing unregisters the listener: from a ListenerRegistry (kind 0) or a lifecycle owner (kind 1).
public final class Subscription implements AutoCloseable {

    public final Object owner;
    public final int kind;
    public final Object listener;

    public Subscription(androidx.lifecycle.Lifecycle owner, androidx.lifecycle.LifecycleObserver listener) {
        kind = 1;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void close() {

        // kind is fixed by whichever constructor was used.
        switch (kind) {

            case 1:
                ((androidx.lifecycle.Lifecycle) owner).removeObserver(
                        (androidx.lifecycle.LifecycleObserver) listener);
                break;

            default:
                ((ListenerRegistry) owner).listeners.remove(listener);
                break;
        }
    }

    public Subscription(ListenerRegistry owner, Function0 listener) {

        kind = 0;

        this.owner = owner;

        // The cast throws ClassCastException unless the listener is a Lambda.
        this.listener = (Lambda) listener;
    }
}
