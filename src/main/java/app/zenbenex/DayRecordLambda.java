package app.zenbenex;

import app.cloud.DailyStore;
import app.cloud.Page;
import app.cloud.TakeRecord;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * DailyStore.recordTake's update of a day's page (kind 1): the take's id joins the day's recited
 * ids (a take is counted once), and the flag says the day's page now holds the take.
 */
public final class DayRecordLambda extends Lambda implements Function1 {
    public final TakeRecord take;
    public final Ref.BooleanRef recorded;
    public final DailyStore store;
    public final int kind;

    public DayRecordLambda(TakeRecord take, Ref.BooleanRef recorded, DailyStore store, int kind) {
        super(1);
        this.take = take;
        this.recorded = recorded;
        this.store = store;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object page) {
        ((Page) page).reading.recitedIds.add(take.id);
        recorded.element = true;
        return Unit.INSTANCE;
    }
}
