package app.zenbenex;

/** The default download notices: the host app set none, so they go nowhere. */
public final class DefaultModelStore implements ModelStore {
    @Override
    public void onDownloadStarted() {
    }

    @Override
    public void onDownloadFinished() {
    }
}
