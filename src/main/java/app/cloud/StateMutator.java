/*
 * Applies one daily counter change to a Page by index, then calls DailyStore.flushIfDue with true.
 * Index 0 counts a launch, and 1 counts a dropped recited take when the store's emptyFactory
 * answers true for health. Any other index counts a close.
 */
package app.cloud;

/** Daily slot mutator closure. */
public final class StateMutator extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int index;
    public final DailyStore store;

    public StateMutator(DailyStore store, int index) {
        super(1);
        this.index = index;
        this.store = store;
    }

    @Override
    public final Object invoke(Object obj) {
        Page s = (Page) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "a");
        switch (this.index) {
            case 0:
                s.launches++;
                break;
            case 1:
                if (((Boolean) ((kotlin.jvm.functions.Function1) this.store.emptyFactory).invoke("health")).booleanValue()) {
                    ReadingStats.bump(s.reading.recitedTakes, "dropped", 1);
                }
                break;
            default:
                s.closeCount++;
                break;
        }
        // Runs for every index, including case 1 when nothing was bumped.
        DailyStore.flushIfDue(this.store, true);
        return kotlin.Unit.INSTANCE;
    }
}
