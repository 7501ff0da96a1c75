// Stand-in for background_downloader's Task (com.bbflight.background_downloader), under the name its callers
// use: only the members they read.
package app.tasks;

public class DownloadTask {
    public final String taskId;
    public final String type;
    public final String host;
    /** The request headers the task sends (Range, Known-Content-Length, ...). */
    public final java.util.Map<String, String> headers = new java.util.HashMap<>();

    public DownloadTask(String taskId, String type, String host) {
        this.taskId = taskId;
        this.type = type;
        this.host = host;
    }

    /** The key tasks of one kind are counted under. */
    public String typeKey() {
        return type;
    }

    /** Kotlin callers read the task id as id. */
    public String getId() {
        return taskId;
    }
}
