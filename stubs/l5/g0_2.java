// Stand-in for WorkManager's WorkerWrapper, under the name its callers use: a = the work spec, d = the task
// executor; b = launch: builds the spec's worker and runs it once, answering whether the work needs a reschedule
// (the worker asked for a retry).
package l5;

import android.content.Context;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

public class g0_2 {
    public final s5.p_2 a;
    public final WorkManagerTaskExecutor d;
    public final Context context;
    public int attempts;

    public g0_2(k6.k builder) {
        this.a = builder.workSpec;
        this.d = builder.taskExecutor;
        this.context = builder.context;
    }

    public boolean b() {
        ListenableWorker worker;
        try {
            worker = a.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(attempts++));
        } catch (ReflectiveOperationException e) {
            return false;
        }
        return ((Worker) worker).doWork() instanceof ListenableWorker.Result.Retry;
    }
}
