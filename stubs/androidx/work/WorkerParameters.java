// Stands for androidx.work.WorkerParameters (AndroidX WorkManager): what a worker is started with.
package androidx.work;

public final class WorkerParameters {
    final int runAttemptCount;

    public WorkerParameters(int runAttemptCount) {
        this.runAttemptCount = runAttemptCount;
    }
}
