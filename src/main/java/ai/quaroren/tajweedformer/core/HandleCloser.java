package ai.quaroren.tajweedformer.core;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The daemon-thread end of CoreSession.closeWithin (kind 2) and Model.close (kind 3), split out of
 * the merged app.codec.DispatchTask (its cases 2 and 3): waits for every reader, then frees the
 * native handle once.
 */
public final class HandleCloser implements Runnable {
    public final int kind;
    public final ReentrantReadWriteLock.WriteLock writeLock;
    public final Object target;

    public HandleCloser(int kind, ReentrantReadWriteLock.WriteLock writeLock, Object target) {
        this.kind = kind;
        this.writeLock = writeLock;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 2) {
            CoreSession coreSession = (CoreSession) target;
            writeLock.lock();
            try {
                long n = coreSession.handle;
                coreSession.handle = 0L;
                if (n != 0L) {
                    CoreNative.destroy(n);
                }
            } finally {
                writeLock.unlock();
            }
            return;
        }
        Model model = (Model) target;
        writeLock.lock();
        try {
            long n2 = model.handle;
            model.handle = 0L;
            if (n2 != 0L) {
                CoreNative.modelClose(n2);
            }
        } finally {
            // As on the caller's thread, the release callback runs after the lock is released.
            writeLock.unlock();
            try {
                ((kotlin.jvm.functions.Function0) model.onRelease).invoke();
            } catch (Exception ignored) {
            }
        }
    }
}
