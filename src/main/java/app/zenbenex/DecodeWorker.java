package app.zenbenex;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Takes range indices from the shared queue and fetches each one until the
 * download is cancelled or has failed.
 */
public final class DecodeWorker implements Runnable {
    public final Integer startIndex;
    public final kotlin.Pair pending;
    public final RangePartDownloader state;
    public final ConcurrentLinkedQueue queue;
    public final RangeDownloader session;
    public final CountDownLatch doneLatch;

    public DecodeWorker(Integer startIndex, kotlin.Pair pending, RangePartDownloader state, ConcurrentLinkedQueue queue, RangeDownloader session, CountDownLatch doneLatch) {
        this.startIndex = startIndex;
        this.pending = pending;
        this.state = state;
        this.queue = queue;
        this.session = session;
        this.doneLatch = doneLatch;
    }

    @Override
    public final void run() {
        Integer first = startIndex;
        kotlin.Pair reuse = pending;
        RangePartDownloader dl = state;
        ConcurrentLinkedQueue queue = this.queue;
        RangeDownloader session = this.session;
        CountDownLatch doneLatch = this.doneLatch;

        AtomicBoolean cancelled = dl.cancelled;
        AtomicReference failureRef = dl.failure;
        try {
            // One 64 KiB buffer is reused for every range this worker fetches.
            byte[] buf = new byte[65536];

            int rangeIndex;
            // Before each range, the loop checks for cancellation and for a failure recorded by
            // any worker. pre is set to null after the first pass, so later indices come from the
            // queue.
            for (Integer pre = first; !cancelled.get() && failureRef.get() == null; pre = null) {
                if (pre != null) {
                    rangeIndex = pre;
                } else {
                    Object poll = queue.poll();
                    if (poll == null) {
                        // An empty queue ends only this worker; others may still be fetching.
                        break;
                    }
                    rangeIndex = (Integer) poll;
                }
                kotlin.Pair existing = reuse;
                // Only the first range gets the pre-opened response; later fetches receive null.
                reuse = null; // only first iteration uses pre-opened
                dl.downloadRange(rangeIndex, existing, buf);
            }
            // reuse is still set only if the loop stopped before its first fetch. The unused
            // response is closed here.
            if (reuse != null && (HttpResponse) reuse.getFirst() != null) {
                ((HttpResponse) reuse.getFirst()).close();
            }
        } catch (CancelledException e) {
            // the worker stops without recording a failure
        } catch (Throwable e) {
            // A ZenbenexError other than a cancellation overwrites any recorded failure. Other
            // throwables are recorded only if no failure is set yet, and only when not cancelled
            // unless they are a ZenbenexError.
            if (e instanceof ZenbenexError && !(e instanceof CancelledException)) {
                failureRef.set(e);
            } else if (!cancelled.get() || e instanceof ZenbenexError) {
                // The loop retries until this error is stored or another thread has stored one, so
                // the first of these wins.
                while (!failureRef.compareAndSet(null, e) && failureRef.get() == null) {
                }
            }
            if (!cancelled.get()) {
                dl.cancel();
            }
        } finally {
            // Runs on every exit path, so threads waiting on the latch are released even after a
            // failure.
            doneLatch.countDown();
        }
    }
}
