/*
 * Holds a thread together with its start time and deadline, all fixed at construction.
 */
package ai.quaroren.tajweedformer.core;

public final class WorkerTicket {
    public final long startedAt;
    public final long deadline;
    public final Thread thread;

    public WorkerTicket(long startedAt, long deadline, Thread thread) {
        this.startedAt = startedAt;
        this.deadline = deadline;
        this.thread = thread;
    }
}
