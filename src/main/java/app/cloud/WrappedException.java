/*
 * Checked exception taking its message from an optional cause, which it keeps in its own field,
 * and skipping stack-trace capture.
 */
package app.cloud;

public final class WrappedException extends Exception {
    public final Throwable cause;

    public WrappedException(Exception cause) {
        super(cause != null ? cause.getMessage() : null);
        this.cause = cause;
    }

    @Override public Throwable fillInStackTrace() {
        return this;
    }
}
