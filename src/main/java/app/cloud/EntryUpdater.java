package app.cloud;

import java.util.AbstractCollection;
import java.util.LinkedHashMap;

/** Card entry upsert closure. */
public final class EntryUpdater extends gd.k implements fd.c_2 {
    public final String key;
    public final gd.k fn;
    public final DailyStore store;
    public final boolean flag;

    public EntryUpdater(String key, fd.c_2 fn, DailyStore store, boolean flag) {
        this.key = key;
        this.fn = (gd.k) fn;
        this.store = store;
        this.flag = flag;
        super(1);
    }

    @Override
    public final Object a(Object obj) {
        Page s = (Page) obj;
        gd.j_2.e(s, "a");
        AbstractCollection recent = s.cardKeys;
        LinkedHashMap cards = s.cards;
        String id = this.key;
        Counters entry = (Counters) cards.get(id);
        // A key already in the recent list but missing from cards is recreated even at the cap.
        if (entry == null) {
            // New cards are only added while fewer than 8 are tracked.
            if (!recent.contains(id) && recent.size() >= 8) {
                // At the cap the update is dropped. fn is not applied, nothing is marked dirty,
                // and no flush runs.
                entry = null;
            } else {
                entry = new Counters();
                cards.put(id, entry);
                recent.add(id);
            }
        }

        if (entry != null) {
            ((fd.c_2) this.fn).a(entry);
            DailyStore owner = this.store;
            // dirty is set before the flush check so the flush includes this change.
            owner.dirty = true;
            DailyStore.flushIfDue(owner, this.flag);
        }

        return rc.u_2.a;
    }
}
