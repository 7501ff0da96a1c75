// Stand-in for background_downloader's holding-queue entry (EnqueueItem), under the name its callers use: a task
// waiting to be started, optionally after a delay.
package app.tasks;

public class DelayedRetrier {
    public final DownloadTask task;
    public long delayMillis;
    private final Runnable start;

    public DelayedRetrier(DownloadTask task, Runnable start) {
        this.task = task;
        this.start = start;
    }

    /** Starts the task after the given delay (0 starts it at once on a new thread). */
    public void delayBy(long millis) {
        delayMillis = millis;
        Thread thread = new Thread(() -> {
            try {
                if (millis > 0) {
                    Thread.sleep(millis);
                }
                start.run();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }, "holding-queue-start");
        thread.setDaemon(true);
        thread.start();
    }
}
