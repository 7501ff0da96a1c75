// Stand-in for Play services' tasks cancel-listener registration (an executor paired with an
// OnCanceledListener), under the name its callers use.
package f8;

import java.util.concurrent.Executor;

public class l_2 {
    public final Executor executor;
    public final c_2 listener;

    public l_2(Executor executor, c_2 listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
