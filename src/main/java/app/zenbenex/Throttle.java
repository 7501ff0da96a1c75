/*
 * Paces repeated attempts using a schedule of millisecond intervals taken from a StorageQuota.
 * awaitSlot advances the schedule by one slot only when the caller's expectedIndex matches the
 * current index, so callers holding the same index share one deadline. It then sleeps in short
 * slices, calling the clock function each time, until that deadline passes. It returns false once
 * the schedule is used up.
 */
package app.zenbenex;

import java.net.URL;
import kotlin.jvm.functions.Function0;

public final class Throttle {
    public int index;
    public Object timings;
    public long nextAllowedNanos;

    public Throttle(int index, URL url, long nextAllowedNanos) {
        this.index = index;
        this.timings = url;
        this.nextAllowedNanos = nextAllowedNanos;
    }

    // Moves to the next interval when the caller still sees the current index, then waits for the deadline.
    public boolean awaitSlot(int expectedIndex, Function0 clock) throws InterruptedException {
        try {
            long waitUntil;
            synchronized (this) {
                int current = this.index;
                if (current == expectedIndex) {
                    if (current >= ((StorageQuota) this.timings).quotas.length) {
                        // Once every interval has been used, the caller gets false and does not
                        // wait.
                        return false;
                    }
                    long now = System.nanoTime();
                    // Intervals are in milliseconds; an entry of 250 sets the deadline 250 ms from
                    // now.
                    long intervalNanos = ((long) (((StorageQuota) this.timings).quotas[this.index] * 1000000L));
                    this.nextAllowedNanos = now + intervalNanos;
                    this.index++;
                }
                // A caller holding a stale index does not advance the schedule but still waits for
                // the current deadline.
                waitUntil = this.nextAllowedNanos;
            }
            while (true) {
                clock.invoke();
                long remaining = (waitUntil - System.nanoTime()) / 1000000L;
                if (remaining <= 0L) {
                    return true;
                }
                // Sleeps in slices of at most 50 ms so the clock function runs regularly; an
                // interrupt ends the wait by throwing.
                Thread.sleep(Math.min((long) 50, remaining));
            }
        } catch (Throwable th) {
            // Any failure, including InterruptedException, propagates unchanged.
            throw sneakyThrow(th);
        }
    }

    public Throttle() {

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
