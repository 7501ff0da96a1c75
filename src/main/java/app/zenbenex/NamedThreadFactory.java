/*
 * Builds threads by kind. Kind 0 makes a named daemon thread and stores it on the owning
 * ModelClient; any other kind uses arg as the thread name.
 */
package app.zenbenex;

import java.util.concurrent.ThreadFactory;
import kotlin.jvm.internal.Intrinsics;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final Object arg;

    public NamedThreadFactory(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0: {
                ModelClient owner = (ModelClient) arg;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Thread thread = new Thread(runnable, "tajweedformer-client");
                thread.setDaemon(true);
                // Priority 1 is Thread.MIN_PRIORITY. Daemon status keeps this thread from holding
                // the JVM open.
                thread.setPriority(1);
                owner.ownerThread = thread;
                return thread;
            }
            default:
                return new Thread(runnable, (String) arg);
        }
    }
}
