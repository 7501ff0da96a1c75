package app.jobs;

import java.util.concurrent.Future;

/** A scheduled action that can be called off (kind 18: the delayed flush of a take's segment). */
public final class ContextFactory {
    public final int kind;
    public final Future<?> future;

    public ContextFactory(int kind, Future<?> future) {
        this.kind = kind;
        this.future = future;
    }

    /** Cancels the action if it has not started; a running one is not interrupted. */
    public void cancel() {
        future.cancel(false);
    }
}
