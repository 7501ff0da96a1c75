/*
 * Runtime exception that records no stack trace, which keeps construction cheap.
 */
package app.zenbenex;

public final class QuietException extends RuntimeException {
    public QuietException(String str) {
        super(str);
    }

    @Override
    public final Throwable fillInStackTrace() {
        return this;
    }
}
