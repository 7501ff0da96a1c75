/*
 * Names threads for three pools and marks each one as a daemon, so none of them keeps the JVM
 * alive.
 */
package app.zenbenex;

import java.util.concurrent.ThreadFactory;

import unnamed.Helpers;

/** Creates daemon threads whose name and priority depend on the variant. */
public final class NamedThreadFactory2 implements ThreadFactory {
    public final int variant;

    public NamedThreadFactory2(int i) {
        this.variant = i;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable r) {
        switch (variant) {
            case 0:
                // Each new thread takes the next value of the shared Model.sequence counter as its
                // suffix.
                Thread thread = new Thread(r, Helpers.concatInt("tajweedformer-v4-", Model.sequence.incrementAndGet()));
                thread.setDaemon(true);
                return thread;
            case 1:
                Thread thread2 = new Thread(r, "northwind-sharing-ui");
                thread2.setDaemon(true);
                return thread2;
            // Any variant other than 0 or 1 lands here.
            default:
                Thread t = new Thread(r, "tajweedformer-core-tick");
                t.setDaemon(true);
                // 1 is Thread.MIN_PRIORITY.
                t.setPriority(1);
                return t;
        }
    }
}
