package app.zenbenex;

import java.io.IOException;

/** An IOException that is not a network failure (the system refused network use), so no host is blamed for it. */
public final class VerificationIOException extends IOException {
    public VerificationIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
