package app.zenbenex;

/** Receives a file's download progress: the file's path and the bytes fetched so far (CallbackDispatch kind 2). */
public interface ProgressSink {
    void update(String path, long bytes);
}
