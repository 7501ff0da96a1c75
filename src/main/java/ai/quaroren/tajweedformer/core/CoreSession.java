/*
 * Wraps one native core handle and exposes its lease, install, model, acceleration, recitation and
 * refusal calls. Each call takes the read lock and throws CoreException with code -100 if the
 * session is closed or the handle is zero. It then calls CoreNative, and for most calls
 * checkResult turns a negative result into CoreException. Closing sets closed first, so later
 * calls fail fast, then takes the write lock, which waits for calls in progress, before zeroing
 * and destroying the handle. The three static tables are read-only number-to-name maps built when
 * the class initialises.
 */
package ai.quaroren.tajweedformer.core;

import app.codec.DispatchTask;
import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import kotlin.ranges.IntRange;
import kotlin.Pair;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;

public final class CoreSession implements AutoCloseable {

    public final KeyEntry owner;
    /**
     * Native session pointer. It becomes 0 once close has destroyed it, and every call checks for
     * that.
     */
    public volatile long handle;
    /**
     * Set once, by the first closeWithin; later closes return when they see it, and later calls
     * throw.
     */
    public volatile boolean closed;
    /**
     * The read lock is held across each native call so the handle cannot be destroyed mid-call,
     * and the write lock is taken only to destroy it. The object's monitor separately guards the
     * flip of closed in closeWithin.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public CoreSession(long h, KeyEntry owner) {
        this.handle = h;
        this.owner = owner;
    }

    /**
     * CoreException reads this field so that this class is initialised before it builds a message.
     */
    public static final Object manifestKeys = MapsKt.mapOf(new Pair[]{
                    new Pair(1, "format"),
                    new Pair(2, "signature"),
                    new Pair(3, "install"),
                    new Pair(4, "release"),
                    new Pair(5, "build"),
                    new Pair(6, "key_id"),
                    new Pair(7, "model"),
                    new Pair(8, "expired"),
                    new Pair(10, "outer_tag"),
                    new Pair(11, "inner_tag"),
                    new Pair(12, "site"),
                    new Pair(32, "unwrap"),
                    new Pair(33, "no_accel")
                }
    );
    public static final Object headerKeys = MapsKt.mapOf(new Pair[]{
                    new Pair(1, "magic"),
                    new Pair(2, "version"),
                    new Pair(3, "header_len"),
                    new Pair(4, "form"),
                    new Pair(5, "suite"),
                    new Pair(6, "payload"),
                    new Pair(7, "record_shift"),
                    new Pair(8, "reserved"),
                    new Pair(9, "variant"),
                    new Pair(10, "size"),
                    new Pair(11, "path_hash"),
                    new Pair(12, "key_id"),
                    new Pair(13, "index"),
                    new Pair(14, "tag"),
                    new Pair(15, "plain_sha256"),
                    new Pair(16, "notice")
                }
    );
    public static final Object runtimeKeys = MapsKt.mapOf(new Pair[]{
                    new Pair(1, "runtime"),
                    new Pair(2, "hooked"),
                    new Pair(3, "program"),
                    new Pair(4, "contract"),
                    new Pair(5, "platform"),
                    new Pair(6, "files"),
                    new Pair(7, "firmware"),
                    new Pair(8, "dispatch")
                }
    );

    /**
     * Any negative rc throws, with detail fetched from the same handle right after the failing
     * call. Zero and positive results pass, and callers then read their meaning.
     */
    public static void checkResult(long handle, String op, int rc) {
        if (rc < 0) {
            throw new CoreException(op, rc, CoreNative.detail(handle));
        }
    }

    /**
     * Returns (active, value): active is true only when the native call returns exactly 1. The
     * value is whatever the call wrote into buf[0], or 0 if it wrote nothing. The result skips
     * checkResult, so a negative result reads as inactive instead of throwing.
     */
    public final Pair<Boolean, Long> getLeaseGrace() {
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_lease_grace", -100, 0);
            }
            long[] buf = new long[1];
            boolean active = CoreNative.leaseGrace(h, buf) == 1;
            Long secs = buf[0];
            return new Pair<>(active, secs);
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * Returns the id written by the core when the call returns 1. Any other non-negative result
     * yields null, and a negative result throws.
     */
    public final Long openRecited() {
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_recited_open", -100, 0);
            }
            long[] buf = new long[1];
            int rc = CoreNative.recitedOpen(h, buf);
            checkResult(h, "qlc_recited_open", rc);
            if (rc == 1) {
                return buf[0];
            }
            return null;
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * Only the first caller gets past the synchronized check; others return at once, even if the
     * handle is not yet destroyed. A negative timeout becomes 0, which makes a single immediate
     * try.
     */
    public final void closeWithin(long timeoutMs) {
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
        }
        ReentrantReadWriteLock.WriteLock guardLock = lock.writeLock();
        boolean locked = false;
        try {
            locked = guardLock.tryLock(Math.max(0L, timeoutMs), TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag. locked stays false, so the close moves to the
            // background thread.
            Thread.currentThread().interrupt();
        }
        if (locked) {
            try {
                long h = this.handle;
                // The handle is zeroed before destroy, under the write lock, so any call that gets
                // the read lock later sees 0 and throws instead of using a freed handle.
                this.handle = 0L;
                if (h != 0L) {
                    CoreNative.destroy(h);
                }
            } finally {
                guardLock.unlock();
            }
        } else {
            // If calls are still running after the timeout, finishing the close goes to a
            // DispatchTask given the write lock and this session. It runs on a daemon thread, so
            // it cannot keep the JVM alive, and closeWithin returns without waiting.
            Thread thread = new Thread(new DispatchTask(2, guardLock, this), "tajweedformer-core-close");
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public final void close() {
        // Waits up to 3000 ms for running calls before handing the close to a background thread.
        closeWithin(3000L);
    }

    public final void install(String decodedPath, byte[] wrapped) {
        Intrinsics.checkNotNullParameter(decodedPath, "decodedPath");
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_install", -100, 0);
            }
            int rc = CoreNative.install(h, wrapped, decodedPath);
            checkResult(h, "qlc_install", rc);
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * Passes the envelope, manifest and build to the core. Only a negative result has an effect
     * here: it throws.
     */
    public final void acceptLease(byte[] envelope, byte[] manifest, String build) {
        Intrinsics.checkNotNullParameter(manifest, "manifest");
        Intrinsics.checkNotNullParameter(build, "build");
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_lease_accept", -100, 0);
            }
            long[] buf = new long[2];
            int rc = CoreNative.leaseAccept(h, envelope, manifest, build, buf);
            checkResult(h, "qlc_lease_accept", rc);
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * priority selects mode 2, otherwise mode 1. The native result is discarded, so this throws
     * only for a closed session, never for a failed attempt.
     */
    public final void attemptLease(boolean priority) {
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_lease_attempt", -100, 0);
            }
            CoreNative.leaseAttempt(h, priority ? 2 : 1);
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * As in attemptLease, the native result is discarded.
     */
    public final void pushLeasePiece(byte[] path) {
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_lease_piece", -100, 0);
            }
            CoreNative.leasePiece(h, path);
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * The core fills seven slots. The first four are flags, where non-zero means true, and the
     * last three are now, exp and refreshAfter, in LeaseStatus constructor order.
     */
    public final LeaseStatus readLeaseStatus() {
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_tick", -100, 0);
            }
            long[] out = new long[7];
            int rc = CoreNative.tick(h, out);
            checkResult(h, "qlc_tick", rc);
            return new LeaseStatus(out[0] != 0L, out[1] != 0L, out[2] != 0L, out[3] != 0L, out[4], out[5], out[6]);
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * On failure the core returns 0 and leaves code and detail in outcome, which become the
     * CoreException; toModelOpenError is the conversion for these. The Model gets the new handle
     * and the deadline function.
     */
    public final Model openModel(byte[] path, String variant, int dispatch, int accel, int threads, Function0 deadline) {
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_model_open", -100, 0);
            }
            int[] outcome = new int[2];
            long m = CoreNative.modelOpen(h, path, variant, dispatch, 0, accel, 1, threads, outcome);
            if (m == 0L) {
                throw new CoreException("qlc_model_open", outcome[0], outcome[1]);
            }
            return new Model(m, deadline);
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * True only for a result of exactly 1. Any other non-negative result means not allowed, and a
     * negative result throws.
     */
    public final boolean isAccelAllowed() {
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_accel_allowed", -100, 0);
            }
            int rc = CoreNative.accelAllowed(h);
            checkResult(h, "qlc_accel_allowed", rc);
            return rc == 1;
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * A null string from the core signals failure, with code and detail left in outcome. The
     * model's native handle is passed alongside the session's handle.
     */
    public final String prepareAccel(Model model, String kind, String runtime) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(kind, "kind");
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_accel_prepare", -100, 0);
            }
            int[] outcome = new int[2];
            String prepared = CoreNative.accelPrepare(h, model.getHandle(), kind, runtime, outcome);
            if (prepared == null) {
                throw new CoreException("qlc_accel_prepare", outcome[0], outcome[1]);
            }
            return prepared;
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * The native argument order puts nowSecs before index. Of the nine ints, slots 0, 6 and 8
     * become flags (non-zero is true), and the rest pass to RecitedResult in order.
     */
    public final RecitedResult finishRecited(int index, long nowSecs) {
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_recited_finish", -100, 0);
            }
            int[] result = new int[9];
            int rc = CoreNative.recitedFinish(h, nowSecs, index, result);
            checkResult(h, "qlc_recited_finish", rc);
            return new RecitedResult(result[0] != 0, result[1], result[2], result[3], result[4], result[5], result[6] != 0, result[7], result[8] != 0);
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * Returns a list of (id, RecitedResult) pairs built under the read lock; a count of 0 gives an
     * empty list.
     */
    public final ArrayList listRecitedDone() {
        ArrayList res;
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_recited_done", -100, 0);
            }
            long[] id = new long[1];
            int[] m = new int[9];
            // Index -1 asks the core only for the number of finished recitations.
            int count = CoreNative.recitedDone(h, -1, id, m);
            checkResult(h, "qlc_recited_done", count);
            IntRange range = RangesKt.until(0, count);
            res = new ArrayList();
            IntIterator it = range.iterator();
            while (it.hasNext()) {
                int i = it.nextInt();
                // The same id and m arrays are reused each round. Their values are copied into a
                // new Long and RecitedResult before the next call overwrites them.
                int rc = CoreNative.recitedDone(h, i, id, m);
                // An entry is kept only when the result exceeds its index. With count 3, index 1
                // is kept for a result of 2 or more and dropped for 1, 0 or a negative result, so
                // a failing entry shortens the list instead of throwing.
                Pair entry = rc > i ? new Pair(Long.valueOf(id[0]), new RecitedResult(m[0] != 0, m[1], m[2], m[3], m[4], m[5], m[6] != 0, m[7], m[8] != 0)) : null;
                if (entry != null) {
                    res.add(entry);
                }
            }
        } finally {
            guardLock.unlock();
        }
        return res;
    }

    /**
     * True for a result of 1; other non-negative results give false, and negative results throw.
     */
    public final boolean hasRecitedBegin(long id) {
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_recited_begin", -100, 0);
            }
            int rc = CoreNative.recitedBegin(h, id);
            checkResult(h, "qlc_recited_begin", rc);
            return rc == 1;
        } finally {
            guardLock.unlock();
        }
    }

    /**
     * Returns true only when the core answers -9, the code toPublicException maps to
     * NeedsConnectionException. Every other result, including other negative codes, yields false
     * without throwing.
     */
    public final boolean acceptRefusal(String apiKeyId, byte[] body) {
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(apiKeyId, "apiKeyId");
        ReentrantReadWriteLock.ReadLock guardLock = lock.readLock();
        guardLock.lock();
        try {
            long h = this.handle;
            if (closed || h == 0L) {
                throw new CoreException("qlc_refusal_accept", -100, 0);
            }
            int rc = CoreNative.refusalAccept(h, body, apiKeyId);
            return rc == -9;
        } finally {
            guardLock.unlock();
        }
    }

}
