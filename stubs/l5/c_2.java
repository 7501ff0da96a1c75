// Stand-in for WorkManager's androidx.work.impl.Processor, under the name its callers use (app.zenbenex.TaskRunnable
// kinds 6 and 5 are its startWork and its completion): b = context, c = configuration, d = task executor,
// e = database, g = the running wrappers by work id, h = their start-stop tokens, j = execution listeners,
// k = the lock, l = the log tag; c(id) = the running wrapper, b(id) = remove it.
package l5;

import android.content.Context;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class c_2 {
    public static final String l = "WM-Processor";

    public final Context b;
    public final k5.b_2 c;
    public final WorkManagerTaskExecutor d;
    public final Database e;
    public final HashMap g = new HashMap();
    public final HashMap h = new HashMap();
    public final ArrayList j = new ArrayList();
    public final Object k = new Object();

    public c_2(Context context, k5.b_2 configuration, WorkManagerTaskExecutor taskExecutor, Database database) {
        this.b = context;
        this.c = configuration;
        this.d = taskExecutor;
        this.e = database;
    }

    public g0_2 c(String workSpecId) {
        return (g0_2) g.get(workSpecId);
    }

    public g0_2 b(String workSpecId) {
        h.remove(workSpecId);
        return (g0_2) g.remove(workSpecId);
    }

    /** WorkManager's database as the Processor uses it: the work specs and their tags; n = runInTransaction. */
    public static class Database {
        public final Map<String, s5.p_2> specs = new HashMap<>();
        public final Map<String, List<String>> tags = new HashMap<>();

        public synchronized Object n(Callable<?> body) {
            try {
                return body.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
