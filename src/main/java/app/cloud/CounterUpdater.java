/*
 * Mutates a daily Page in one of two modes fixed at construction. Index 0 counts a share decision
 * into shareYes or shareNo, then calls DailyStore.flushIfDue with true. Index 1 counts a timeout
 * under the store's current cohort key and, when flag is set, also marks the store loaded.
 */
package app.cloud;

/** Page mutator closure. */
public final class CounterUpdater extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int index;
    public final DailyStore store;
    public final boolean flag;

    /**
     * Argument order picks the mode: flag first selects index 0, the share counter.
     */
    public CounterUpdater(boolean flag, DailyStore store) {
        super(1);
        this.index = 0;
        this.flag = flag;
        this.store = store;
    }

    /**
     * Store first selects index 1, the timeout counter; this mode never calls flushIfDue.
     */
    public CounterUpdater(DailyStore store, boolean flag) {
        super(1);
        this.index = 1;
        this.store = store;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0: {
                Page s = (Page) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "a");
                if (this.flag) {
                    s.shareYes++;
                } else {
                    s.shareNo++;
                }
                DailyStore.flushIfDue(this.store, true);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Page it = (Page) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "a");
                DailyStore owner = this.store;
                CohortKey cohortKey = owner.listener;
                // Without a cohort key nothing is counted and loaded keeps its previous value.
                if (cohortKey != null) {
                    it.statsFor(cohortKey).timeouts++;
                    if (this.flag) {
                        owner.loaded = true;
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
