/*
 * Wraps a RangeDownloader in a no-argument function whose effect is picked by kind, reading the
 * downloader's cancel token and current session at each call rather than at construction.
 */
package app.zenbenex;

public final class StopTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final RangeDownloader owner;

    public StopTask(RangeDownloader owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 0 fails the task when it was cancelled or its thread interrupted;
     * the other kinds cancel the running session.
     */
    @Override
    public final Object invoke()
    {
        switch (kind) {
            case 0: {
                RangeDownloader downloadTask = owner;
                ListenerRegistry cancelToken = downloadTask.cancelToken;
                // isInterrupted leaves the thread's interrupt flag set; a missing cancel token
                // counts as not cancelled, so then only an interrupt leads to the failure.
                if ((cancelToken == null || !cancelToken.completed.get()) && !Thread.currentThread().isInterrupted()) {
                    return kotlin.Unit.INSTANCE;
                }
                downloadTask.fail("cancelled", null);
                throw null;
            }
            case 1: {
                // The session is read at call time and may be null when no part download is
                // running, in which case nothing happens.
                RangePartDownloader rangePartDownloader = owner.session;
                if (rangePartDownloader != null) {
                    rangePartDownloader.cancel();
                }
                return kotlin.Unit.INSTANCE;
            }
            default:
                RangePartDownloader downloader = owner.session;
                if (downloader != null) {
                    downloader.cancel();
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
