/*
 * Unchecked exception that carries only a message and records no stack trace.
 */
package app.zenbenex;

public final class ReportableException extends RuntimeException {
    public ReportableException(String message) {
        super(message);
    }

    @Override
    public final Throwable fillInStackTrace() {
        return this;
    }
}
