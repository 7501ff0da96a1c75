package app.zenbenex;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs the downloader's cancellation check.
 */
public final class ReportState extends Lambda implements Function0 {
    public final int kind;
    public final RangePartDownloader owner;

    public ReportState(RangePartDownloader owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke()
    {
        // All three branches call owner.checkCancelled() and return Unit.INSTANCE, so the kind value
        // does not change behavior.
        switch (kind) {
            case 0: {
                owner.checkCancelled();
                return Unit.INSTANCE;
            }
            case 1: {
                owner.checkCancelled();
                return Unit.INSTANCE;
            }
            default: {
                RangePartDownloader rangePartDownloader = owner;
                rangePartDownloader.checkCancelled();
                return Unit.INSTANCE;
            }
        }
    }
}
