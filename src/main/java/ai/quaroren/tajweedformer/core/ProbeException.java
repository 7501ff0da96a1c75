/*
 * Checked exception that carries a ZenbenexError, a detail string and a retryable flag. Its
 * message is the error's message, and fillInStackTrace returns this, so no stack trace is
 * recorded.
 */
package ai.quaroren.tajweedformer.core;

import app.zenbenex.ZenbenexError;

public final class ProbeException extends Exception {
    public final ZenbenexError cause;
    public final String detail;
    public final boolean retryable;

    public ProbeException(ZenbenexError cause, String detail, boolean retryable) {
        super(cause.getMessage());
        this.detail = detail;
        this.cause = cause;
        this.retryable = retryable;
    }

    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        return this;
    }
}
