package app.zenbenex;

import java.io.IOException;

/** The system does not let this app use the network (a SecurityException from the transport). */
public final class VerificationIOException extends IOException {
    public VerificationIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
