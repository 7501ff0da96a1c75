package app.cloud;

/** Page mutator closure. */
public final class CounterUpdater extends gd.k implements fd.c_2 {
    public final int index;
    public final DailyStore store;
    public final boolean flag;

    /**
     * Argument order selects behaviour. (flag, store) counts an ok or failed outcome; (store,
     * flag) records a cohort hit.
     */
    public CounterUpdater(boolean flag, DailyStore store) {
        this.index = 0;
        this.flag = flag;
        this.store = store;
        super(1);
    }

    public CounterUpdater(DailyStore store, boolean flag) {
        this.index = 1;
        this.store = store;
        this.flag = flag;
        super(1);
    }

    @Override
    public final Object a(Object obj) {
        switch (this.index) {
            case 0: {
                Page s = (Page) obj;
                gd.j_2.e(s, "a");
                if (this.flag) {
                    s.okCount++;
                } else {
                    s.failCount++;
                }
                // Outcome counts always run the flush check with true. The hit branch never
                // flushes.
                DailyStore.flushIfDue(this.store, true);
                return rc.u_2.a;
            }
            default: {
                Page it = (Page) obj;
                gd.j_2.e(it, "a");
                DailyStore owner = this.store;
                CohortKey cohortKey = owner.listener;
                // Without a listener cohort no hit is counted and loaded stays unchanged. loaded
                // is only ever set to true here.
                if (cohortKey != null) {
                    it.entryFor(cohortKey).hits++;
                    if (this.flag) {
                        owner.loaded = true;
                    }
                }
                return rc.u_2.a;
            }
        }
    }
}
