/*
 * A Runnable whose kind selects one of three jobs. Each job casts the target and latch fields to
 * different types, so the constructor arguments must match the kind the task is built with.
 */
package app.zenbenex;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Object latch;

    public DispatchTask(Object target, int value, Object latch, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.latch = latch;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Worker owner = (Worker) target;
                int task = value;
                CountDownLatch latch = (CountDownLatch) this.latch;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(latch, "$ended");
                try {
                    owner.process(task);
                } finally {
                    // Counting down in finally releases anyone waiting on the latch even when
                    // process throws. The exception still propagates out of run.
                    latch.countDown();
                }
                break;
            }
            case 1: {
                ((h4.d_2) ((h4.a_2) target).d).n(value, latch);
                break;
            }
            default: {
                // Reached for every kind other than 0 and 1. CopyOnWriteArraySet iterates over a
                // snapshot, so concurrent additions or removals neither throw nor show up in this
                // loop.
                CopyOnWriteArraySet shared = (CopyOnWriteArraySet) target;
                y1.g_2 latch = (y1.g_2) this.latch;
                for (y1.h_2 holder : (CopyOnWriteArraySet<y1.h_2>) shared) {
                    if (holder.d) continue;
                    int bucket = value;
                    // A value of -1 skips the per-holder call. The holder is still marked and
                    // reported to the latch.
                    if (bucket != -1) {
                        holder.b.a(bucket);
                    }
                    holder.c = true;
                    latch.a(holder.a);
                }
                break;
            }
        }
    }
}
