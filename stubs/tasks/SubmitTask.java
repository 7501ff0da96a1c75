// Stand-in for the futures task (kind 21) that runs a Callable on an executor and settles a
// CallbackToFutureAdapter.Completer with its result or failure, under the name CallableTask uses.
package tasks;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import java.util.concurrent.Callable;

public final class SubmitTask implements Runnable {
    public final int kind;
    public final Callable callable;
    public final CallbackToFutureAdapter.Completer completer;

    public SubmitTask(int kind, Callable callable, CallbackToFutureAdapter.Completer completer) {
        this.kind = kind;
        this.callable = callable;
        this.completer = completer;
    }

    @Override
    public void run() {
        try {
            completer.set(callable.call());
        } catch (Throwable t) {
            completer.setException(t);
        }
    }
}
