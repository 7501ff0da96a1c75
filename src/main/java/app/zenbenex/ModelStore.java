package app.zenbenex;

/** Told when the client starts a model download and when it finishes or is discarded. */
public interface ModelStore {
    void onDownloadStarted();

    void onDownloadFinished();
}
