package ai.quaroren.tajweedformer.core;


import app.codec.DispatchTask;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A loaded model. Owns one native model record.
 *
 * <h3>Concurrency</h3>
 * Every native call is made while holding the read side of the model's
 * {@link ReentrantReadWriteLock}; {@link #close} takes the write side, so a
 * close never frees the record out from under a caller holding the read lock.
 */
public final class Model implements AutoCloseable {
    /**
     * Zeroed by close under the write lock. Readers must check it together with closed, and only
     * while holding the read lock.
     */
    public volatile long handle;

    /** Invoked once, after the native record is closed. */
    public final kotlin.jvm.functions.Function0 onRelease;

    /** How long {@link #close} waits for the write lock before closing on a daemon thread. */
    static final long CLOSE_WRITE_BOUND_MS = 3_000;

    /** Guards the native handle: shared by calls, exclusive for {@link #close}. */
    public final ReentrantReadWriteLock lock;
    /**
     * Set before close waits for the write lock, so calls that arrive during that wait fail with
     * -100 instead of starting on a record about to be freed.
     */
    public volatile boolean closed;

    public Model(long handle, kotlin.jvm.functions.Function0 onRelease) {
        this.onRelease = onRelease;
        this.handle = handle;
        this.lock = new ReentrantReadWriteLock();
    }

    /**
     * The live handle.
     *
     * <p>The handle can be freed as soon as the read lock is released.
     */
    public long getHandle() {
        lock.readLock().lock();
        try {
            long h = handle;
            // Both checks are needed. While close waits for the write lock, closed is already true
            // but the handle is still non-zero.
            if (closed || h == 0L)
                throw new CoreException("qlc_model", -100, 0);
            return h;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Release the model. Only the first call does anything. If in-flight
     * calls do not drain within {@link #CLOSE_WRITE_BOUND_MS}, the close is
     * handed to a daemon thread.
     */
    public void close() {
        // The lock object doubles as a monitor here, so the check-and-set of closed is atomic and
        // a second close returns at once.
        synchronized (lock) {
            if (closed)
                return;
            closed = true;
        }
        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        boolean obtained;
        try {
            // Waits for in-flight readers to drain, but for no longer than the bound.
            obtained = writeLock.tryLock(CLOSE_WRITE_BOUND_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException interrupted) {
            // Restore the interrupt and fall back to the daemon thread.
            Thread.currentThread().interrupt();
            obtained = false;
        }
        if (obtained) {
            try {
                long h = handle;
                handle = 0L;
                if (h != 0L)
                    CoreNative.modelClose(h);
            } finally {
                // Unlocked before onRelease runs, so the callback never runs while holding the
                // write lock.
                writeLock.unlock();
                try {
                    ((kotlin.jvm.functions.Function0) onRelease).invoke();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        Thread worker = new Thread(new DispatchTask(3, writeLock, this), "tajweedformer-model-close");
        // Daemon, so a close still waiting on readers never keeps the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    /** The model's output token names in id order. */
    public ArrayList<String> tokenNames() {
        lock.readLock().lock();
        try {
            long h = handle;
            if (closed || h == 0L)
                throw new CoreException("qlc_model_token_count", -100, 0);
            int n = CoreNative.tokenCount(h);
            // A count of zero is reported as -8. A negative count is passed through as its own
            // code.
            if (n <= 0)
                throw new CoreException("qlc_model_token_count", n >= 0 ? -8 : n, 0);

            ArrayList<String> names = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                String name = CoreNative.tokenName(h, i);
                // One null name fails the whole call; no partial list is returned.
                if (name == null)
                    throw new CoreException("qlc_model_token_name", -8, 0);
                names.add(name);
            }
            return names;
        } finally {
            lock.readLock().unlock();
        }
    }
}
