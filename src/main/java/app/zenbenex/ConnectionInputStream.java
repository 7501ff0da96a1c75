/*
 * Wraps an InputStream so that a RuntimeException from available, close or either read method
 * reaches callers as an IOException. The message carries the exception's simple class name, and
 * the original exception is kept as the cause.
 */
package app.zenbenex;

import java.io.IOException;
import java.io.InputStream;

public final class ConnectionInputStream extends InputStream {
    public final InputStream stream;

    public ConnectionInputStream(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public final int available() throws IOException {
        try {
            // Only RuntimeException is translated; an IOException from the wrapped stream passes
            // through unchanged.
            return stream.available();
        } catch (RuntimeException e) {
            throw new IOException(unnamed.Helpers.concatThree("the connection was ended (", e.getClass().getSimpleName(), ")"), e);
        }
    }

    @Override
    public final void close() throws IOException {
        try {
            stream.close();
        } catch (RuntimeException e) {
            throw new IOException(unnamed.Helpers.concatThree("the connection was ended (", e.getClass().getSimpleName(), ")"), e);
        }
    }

    @Override
    public final int read() throws IOException {
        try {
            return stream.read();
        } catch (RuntimeException e) {
            throw new IOException(unnamed.Helpers.concatThree("the connection was ended (", e.getClass().getSimpleName(), ")"), e);
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // A null buffer fails here with Kotlin's NullPointerException. This happens outside the
        // try, so it is not turned into an IOException.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(buffer, "b");
        try {
            return stream.read(buffer, offset, length);
        } catch (RuntimeException e) {
            throw new IOException(unnamed.Helpers.concatThree("the connection was ended (", e.getClass().getSimpleName(), ")"), e);
        }
    }
}
