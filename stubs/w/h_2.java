// Stand-in for androidx.concurrent.futures' ResolvableFuture, under the name its callers use:
// a = addListener(listener, executor).
package w;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class h_2 extends CompletableFuture<Object> {
    public void a(Runnable listener, Executor executor) {
        whenComplete((value, error) -> executor.execute(listener));
    }
}
