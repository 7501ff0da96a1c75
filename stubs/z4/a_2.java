// Stand-in for Play services' com.google.android.gms.tasks.Tasks, under the name its callers use:
// b = await (blocks until the task completes), t = forException.
package z4;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class a_2 {
    private a_2() {
    }

    public static Object b(f8.p_2 task) throws ExecutionException, InterruptedException {
        b7.i_2 listener = new b7.i_2();
        f8.n_2 executor = f8.j_2.b;
        task.e(executor, listener);
        task.d(executor, listener);
        task.b.h(new f8.l_2(executor, listener));
        task.q();
        listener.s.await();
        if (task.k()) {
            return task.i();
        }
        if (task.d) {
            throw new CancellationException("Task is already canceled");
        }
        throw new ExecutionException(task.h());
    }

    public static f8.p_2 t(Exception exception) {
        f8.p_2 task = new f8.p_2();
        task.n(exception);
        return task;
    }

    /** WorkManager's launchFuture(context, block): runs the suspend block and gives its result as a future. */
    public static w.l_2 x(kotlin.coroutines.CoroutineContext context, kotlin.jvm.functions.Function2 block) {
        return androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(new f6.d_2(context, kotlinx.coroutines.CoroutineStart.DEFAULT, block));
    }
}
