package app.zenbenex;

/**
 * Thrown by downloadRange, write and checkCancelled once the part is cancelled.
 */
public final class CancelledException extends RuntimeException {
    // used for control flow only, so no stack trace is captured
    @Override
    public final Throwable fillInStackTrace() {
        return this;
    }
}
