package ai.quaroren.tajweedformer.core;

import rc.Pair;

public final class StatusHolder {
    /**
     * Volatile so a lease pair written on one thread is seen by readers without locking.
     */
    public volatile Pair lease;
}
