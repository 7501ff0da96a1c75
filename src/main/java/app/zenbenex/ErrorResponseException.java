package app.zenbenex;

import java.util.Map;

/**
 * An error answered under its own code, e.g. "signature_invalid" for a signature that does not
 * verify (reported as verify/signature). Bits of defaults as in DetailedException.
 */
public final class ErrorResponseException extends DetailedException {
    public ErrorResponseException(String code, Map details, Throwable cause, int defaults) {
        super(code, details, cause, defaults);
    }
}
