/*
 * Upserts the per-key CacheEntry in a Page's hosts map and applies the wrapped function to it. A
 * missing entry is created and its key recorded in dayHosts unless the cap rejects it. After the
 * function runs, the store is marked dirty and flushIfDue is called with the flag given at
 * construction.
 */
package app.cloud;

import java.util.AbstractCollection;
import java.util.LinkedHashMap;

/** Card entry upsert closure. */
public final class EntryUpdater extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final String key;
    public final kotlin.jvm.internal.Lambda fn;
    public final DailyStore store;
    public final boolean flag;

    public EntryUpdater(String key, kotlin.jvm.functions.Function1 fn, DailyStore store, boolean flag) {
        super(1);
        this.key = key;
        this.fn = (kotlin.jvm.internal.Lambda) fn;
        this.store = store;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object obj) {
        Page s = (Page) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "a");
        AbstractCollection recent = s.dayHosts;
        LinkedHashMap cards = s.hosts;
        String id = this.key;
        CacheEntry entry = (CacheEntry) cards.get(id);
        if (entry == null) {
            // New cards are only added while fewer than 8 are tracked.
            if (!recent.contains(id) && recent.size() >= 8) {
                entry = null;
            } else {
                entry = new CacheEntry();
                cards.put(id, entry);
                recent.add(id);
            }
        }

        // When the cap rejects the key, fn is not called, dirty is left as it was and no flush is
        // attempted.
        if (entry != null) {
            ((kotlin.jvm.functions.Function1) this.fn).invoke(entry);
            DailyStore owner = this.store;
            owner.dirty = true;
            DailyStore.flushIfDue(owner, this.flag);
        }

        return kotlin.Unit.INSTANCE;
    }
}
