// Stand-in for androidx.concurrent.futures' CallbackToFutureAdapter.SafeFuture (a ListenableFuture), under the
// name its callers use: t = the delegate future (t.a = addListener).
package w;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Forwards each Future call to the delegate; unlike androidx's SafeFuture, a successful cancel
 * here fires no completer cancellation listeners.
 */
public class l_2 implements Future<Object> {
    public final Delegate t = new Delegate();

    /** The delegate future; a = addListener(listener, executor). */
    public static final class Delegate extends CompletableFuture<Object> {
        public void a(Runnable listener, java.util.concurrent.Executor executor) {
            whenComplete((value, failure) -> executor.execute(listener));
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return t.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return t.isCancelled();
    }

    @Override
    public boolean isDone() {
        return t.isDone();
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return t.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return t.get(timeout, unit);
    }
}
