// Stand-in for datatransport's com.google.android.datatransport.runtime.scheduling.DefaultScheduler, under the
// name its callers use: a = workScheduler, b = executor, c = backendRegistry, e = eventStore, g = guard,
// f = its logger.
package q6;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class a_2 {
    public static final Logger f = Logger.getLogger("DefaultScheduler");
    public final nc.h_2 a;
    public final Executor b;
    public final m6.e_2 c;
    public final s6.d_2 e;
    public final t6.c_2 g;

    public a_2(Executor b, m6.e_2 c, nc.h_2 a, s6.d_2 e, t6.c_2 g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.e = e;
        this.g = g;
    }
}
