// Stand-in for WorkManager's executeAsync cancel hook, under the name its callers use: marks the shared flag so
// the task does not start.
package k5;

import java.util.concurrent.atomic.AtomicBoolean;

public final class p_2 implements Runnable {
    private final AtomicBoolean cancelled;

    public p_2(AtomicBoolean cancelled, int kind) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        cancelled.set(true);
    }
}
