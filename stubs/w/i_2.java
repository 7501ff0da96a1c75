// Stand-in for androidx.concurrent.futures' CallbackToFutureAdapter.Completer, under the name its callers use:
// c = the future it completes.
package w;

public class i_2 {
    public final h_2 c;

    public i_2(h_2 c) {
        this.c = c;
    }

    public boolean set(Object value) {
        return c != null && c.complete(value);
    }

    public boolean setException(Throwable error) {
        return c != null && c.completeExceptionally(error);
    }
}
