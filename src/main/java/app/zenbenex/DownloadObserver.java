/*
 * Callbacks a download session reports to; drain, fill and prepare may throw InterruptedException,
 * so callers must handle an interrupt on those three.
 */
package app.zenbenex;

public interface DownloadObserver {
    void drain(SessionInfo session) throws InterruptedException;

    void onFailure(DownloadResult result);

    void bind(SessionInfo session, ChunkStats chunk, ValueHolder holder);

    void release(ModelLoadInfo info);

    void fill(SessionInfo session, float[] samples, int count) throws InterruptedException;

    void attach(BackendChoice choice);

    void onReady(DownloadFailedException error);

    void onStop(DownloadProgress progress);

    void prepare(SessionInfo session, SessionStats stats) throws InterruptedException;
}
