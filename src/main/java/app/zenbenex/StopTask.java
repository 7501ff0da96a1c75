package app.zenbenex;

public final class StopTask extends gd.k implements fd.a_2 {
    public final int kind;
    public final DownloadTask owner;

    public StopTask(DownloadTask owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 0 fails the task when it was cancelled or its thread interrupted;
     * the other kinds cancel the running session.
     */
    @Override
    public final Object b()
    {
        switch (kind) {
            case 0: {
                DownloadTask downloadTask = owner;
                CancelToken cancelToken = downloadTask.cancelToken;
                // Passes when there is no token or it has not completed, and the thread is not
                // interrupted; isInterrupted leaves the flag set.
                if ((cancelToken == null || !cancelToken.completed.get()) && !Thread.currentThread().isInterrupted()) {
                    return rc.u_2.a;
                }
                downloadTask.fail("cancelled", null);
                // Reached only if fail returns; throw null then raises NullPointerException, so
                // this branch never returns.
                throw null;
            }
            case 1: {
                RangePartDownloader rangePartDownloader = owner.session;
                if (rangePartDownloader != null) {
                    rangePartDownloader.cancel();
                }
                return rc.u_2.a;
            }
            default:
                RangePartDownloader downloader = owner.session;
                if (downloader != null) {
                    downloader.cancel();
                }
                return rc.u_2.a;
        }
    }
}
