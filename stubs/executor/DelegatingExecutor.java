// Stand-in for the delegating executor of WorkManager/futures code, under the name CallableTask uses:
// it hands its work to the executor it wraps.
package executor;

import java.util.concurrent.ExecutorService;

public final class DelegatingExecutor {
    public final ExecutorService delegate;

    public DelegatingExecutor(ExecutorService delegate) {
        this.delegate = delegate;
    }
}
