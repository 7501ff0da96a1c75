package app.audio2;

/** A single claim flag: one holder at a time until released. */
public final class ClaimGate {
    public boolean claimed;

    public synchronized void release() {
        claimed = false;
    }

    /** Claims the gate and wakes any waiters; false when it is already claimed. */
    public synchronized boolean tryClaim() {
        if (claimed) {
            return false;
        }
        claimed = true;
        // Wakes threads waiting on this object; release() wakes none.
        notifyAll();
        return true;
    }
}
