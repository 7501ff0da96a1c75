package app.cloud;

/**
 * The cancel mark of the work running on a thread: CURRENT holds the thread's holder, and a call
 * that fails while its holder is cancelled is reported as cancelled rather than as a fault.
 */
public final class CallbackHolder {
    public static final ThreadLocal<CallbackHolder> CURRENT = new ThreadLocal<>();

    public volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
