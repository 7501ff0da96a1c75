// Stand-in for a queue-release listener run after a queued task (DispatchTask kind 23; library role not identified),
// under the name its callers use: release = the task left the queue.
package reports;

public class QueuedReport {
    public volatile int released;

    public void release() {
        released++;
    }
}
