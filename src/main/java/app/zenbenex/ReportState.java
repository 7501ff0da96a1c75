package app.zenbenex;

/**
 * Runs the downloader's cancellation check.
 */
public final class ReportState extends gd.k implements fd.a_2 {
    public final int kind;
    public final RangePartDownloader owner;

    public ReportState(RangePartDownloader owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object b()
    {
        // All three branches call owner.checkCancelled() and return rc.u_2.a, so the kind value
        // does not change behavior.
        switch (kind) {
            case 0: {
                owner.checkCancelled();
                return rc.u_2.a;
            }
            case 1: {
                owner.checkCancelled();
                return rc.u_2.a;
            }
            default: {
                RangePartDownloader rangePartDownloader = owner;
                rangePartDownloader.checkCancelled();
                return rc.u_2.a;
            }
        }
    }
}
