// Stand-in for WorkManager's executeAsync task, under the name its callers use: unless cancelled, runs the block
// and completes the future with its value or its failure.
package k5;

import java.util.concurrent.atomic.AtomicBoolean;

public final class q_2 implements Runnable {
    private final AtomicBoolean cancelled;
    private final w.i_2 completer;
    private final kotlin.jvm.functions.Function0 block;

    public q_2(AtomicBoolean cancelled, w.i_2 completer, kotlin.jvm.functions.Function0 block, int kind) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.block = block;
    }

    @Override
    public void run() {
        if (cancelled.get()) {
            return;
        }
        try {
            completer.set(block.invoke());
        } catch (Throwable error) {
            completer.setException(error);
        }
    }
}
