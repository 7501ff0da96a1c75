// Stand-in for WorkManager's androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor, under the field names
// its callers use: t = the task coroutine dispatcher, v = the executor results are reported on.
package androidx.work.impl.utils.taskexecutor;

import java.util.concurrent.Executors;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public class WorkManagerTaskExecutor {
    public final CoroutineDispatcher t = ExecutorsKt.from(Executors.newSingleThreadExecutor());
    public final f8.o_2 v = new f8.o_2();
}
