package ai.quaroren.tajweedformer.core;

import java.util.ArrayList;

/**
 * One cache entry: the live session and the binding refcount.
 */
public final class CoreEntry {
    public final CoreSession core;

    /**
     * Starts at 1 for the acquire that creates the entry. CoreCache changes it only while holding
     * its own lock.
     */
    public int refCount;

    /** Clients waiting on this entry; read under the cache's monitor, like refCount. */
    public final ArrayList<LeaseClient> waiters;

    public CoreEntry(CoreSession core) {
        this.core = core;
        this.refCount = 1;
        this.waiters = new ArrayList<>();
    }
}
