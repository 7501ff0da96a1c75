// Stand-in for a library job state (DispatchTask kind 25), under the name its callers use: isDone = finished.
package jobs;

public interface JobState {
    boolean isDone();
}
