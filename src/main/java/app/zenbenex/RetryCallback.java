package app.zenbenex;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Run by the throttle while a range waits for its next host: ends the wait once the part is cancelled. */
public final class RetryCallback extends Lambda implements Function0 {
    public final RangePartDownloader owner;
    public final int kind;

    public RetryCallback(RangePartDownloader owner, int kind) {
        super(0);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        owner.checkCancelled();
        return Unit.INSTANCE;
    }
}
