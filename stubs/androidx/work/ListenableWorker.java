// Stands for androidx.work.ListenableWorker (AndroidX WorkManager): the base of a worker and its Result.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters params;

    public ListenableWorker(Context appContext, WorkerParameters params) {
        this.appContext = appContext;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final int getRunAttemptCount() {
        return params.runAttemptCount;
    }

    /**
     * No output Data, and equality is identity; in WorkManager, Success and Failure compare their
     * Data and any Retry equals another.
     */
    public abstract static class Result {
        Result() {
        }

        public static Result success() {
            return new Success();
        }

        public static Result retry() {
            return new Retry();
        }

        public static Result failure() {
            return new Failure();
        }

        public static final class Success extends Result {
            public Success() {
            }
        }

        public static final class Retry extends Result {
            public Retry() {
            }
        }

        public static final class Failure extends Result {
            public Failure() {
            }
        }
    }
}
