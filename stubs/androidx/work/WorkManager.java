// Stands for androidx.work.WorkManager (AndroidX WorkManager): here enqueue runs the worker at once on the caller's thread.
package androidx.work;

import android.content.Context;

public final class WorkManager {
    /** Attempts a worker answering retry gets before the stand-in gives up on it. */
    static final int MAX_ATTEMPTS = 8;

    private final Context context;

    private WorkManager(Context context) {
        this.context = context;
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void enqueue(OneTimeWorkRequest request) {
        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            ListenableWorker worker;
            try {
                worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(attempt));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + request.workerClass.getName(), e);
            }
            if (!(((Worker) worker).doWork() instanceof ListenableWorker.Result.Retry)) {
                return;
            }
        }
    }
}
