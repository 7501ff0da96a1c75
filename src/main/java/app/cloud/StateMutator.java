package app.cloud;

/** Daily slot mutator closure. */
public final class StateMutator extends gd.k implements fd.c_2 {
    public final int index;
    public final DailyStore store;

    public StateMutator(DailyStore store, int index) {
        this.index = index;
        this.store = store;
        super(1);
    }

    @Override
    public final Object a(Object obj) {
        Page s = (Page) obj;
        gd.j_2.e(s, "a");
        // Index 0 counts an open and 1 adds a "dropped" health tally only when emptyFactory
        // reports "health" enabled. Any other index counts a close.
        switch (this.index) {
            case 0:
                s.openCount++;
                break;
            case 1:
                if (((Boolean) ((fd.c_2) this.store.emptyFactory).a("health")).booleanValue()) {
                    Tallies.add(s.health.counts, "dropped", 1);
                }
                break;
            default:
                s.closeCount++;
                break;
        }
        // Every branch ends with the same due-check flush, always passing true.
        DailyStore.flushIfDue(this.store, true);
        return rc.u_2.a;
    }
}
