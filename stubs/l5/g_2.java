// Stand-in for WorkManager's androidx.work.impl.Schedulers, under the name its callers use: b = schedule(config,
// database, schedulers). The WorkManager stand-in runs each worker when it is enqueued, so no work spec is ever
// left waiting in the database for a scheduler: there is nothing to hand on.
package l5;

import androidx.work.impl.WorkDatabase;
import java.util.List;

public final class g_2 {
    private g_2() {
    }

    public static void b(k5.b_2 configuration, WorkDatabase database, List<e_2> schedulers) {
        if (schedulers == null || schedulers.isEmpty()) {
            return;
        }
    }
}
