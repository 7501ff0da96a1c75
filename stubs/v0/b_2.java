// Stand-in for credentials-play-services' CredentialProviderBeginSignInController, under the name its callers
// use: d = the executor the answer is delivered on, deliver = hands the failure to the callback, c = the
// caller's callback as the controller holds it (c = onError, delivered on the executor).
package v0;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class b_2 {
    private final Executor executor;
    private final Consumer<p0.e_2> callback;

    public b_2(Executor executor, Consumer<p0.e_2> callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public Executor d() {
        return executor;
    }

    public void deliver(p0.e_2 error) {
        callback.accept(error);
    }

    public Callback c() {
        return error -> executor.execute(() -> deliver(error));
    }

    public interface Callback {
        void c(p0.e_2 error);
    }
}
