// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter: getFuture hands a Completer to the
// resolver and returns the future (w.l_2) that the completer settles.
package androidx.concurrent.futures;

public final class CallbackToFutureAdapter {
    private CallbackToFutureAdapter() {
    }

    public interface Resolver {
        Object attachCompleter(Completer completer) throws Exception;
    }

    public static final class Completer {
        final w.l_2 future;

        Completer(w.l_2 future) {
            this.future = future;
        }

        public boolean set(Object value) {
            return future.t.complete(value);
        }

        public boolean setException(Throwable t) {
            return future.t.completeExceptionally(t);
        }

        public boolean setCancelled() {
            return future.t.cancel(true);
        }
    }

    public static w.l_2 getFuture(Resolver resolver) {
        w.l_2 future = new w.l_2();
        Completer completer = new Completer(future);
        try {
            // The tag that attachCompleter returns is dropped here; the library keeps it to
            // describe the future.
            resolver.attachCompleter(completer);
        } catch (Exception e) {
            completer.setException(e);
        }
        return future;
    }
}
