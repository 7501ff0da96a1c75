// Stand-in for Play services' Tasks.call runnable (runs a Callable and completes the task with its result or
// exception), under the name its callers use; the first argument is the merged class' kind.
package b7;

import java.util.concurrent.Callable;

public class l_2 implements Runnable {
    public final int kind;
    public final Object task;
    public final Object callable;

    public l_2(int kind, Object task, Object callable) {
        this.kind = kind;
        this.task = task;
        this.callable = callable;
    }

    @Override
    public void run() {
        f8.p_2 target = (f8.p_2) task;
        try {
            target.m(((Callable) callable).call());
        } catch (Exception e) {
            target.n(e);
        } catch (Throwable t) {
            target.n(new RuntimeException(t));
        }
    }
}
