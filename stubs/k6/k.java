// Stand-in for WorkManager's WorkerWrapper.Builder, under the name its callers use: what a wrapper is built from.
package k6;

import android.content.Context;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import java.util.List;

public class k {
    public final Context context;
    public final k5.b_2 configuration;
    public final WorkManagerTaskExecutor taskExecutor;
    public final l5.c_2 foregroundProcessor;
    public final l5.c_2.Database database;
    public final s5.p_2 workSpec;
    public final List<String> tags;

    public k(Context context, k5.b_2 configuration, WorkManagerTaskExecutor taskExecutor, l5.c_2 foregroundProcessor,
             l5.c_2.Database database, s5.p_2 workSpec, List<String> tags) {
        this.context = context;
        this.configuration = configuration;
        this.taskExecutor = taskExecutor;
        this.foregroundProcessor = foregroundProcessor;
        this.database = database;
        this.workSpec = workSpec;
        this.tags = tags;
    }
}
