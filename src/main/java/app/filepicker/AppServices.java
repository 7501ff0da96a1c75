package app.filepicker;

import app.cloud.ApiError;
import app.cloud.ApiException;
import app.cloud.ErrorCause;
import app.cloud.ErrorClassifier;
import app.zenbenex.VerificationIOException;

/** Turns failures into the ErrorCause the error reports carry. */
public final class AppServices {
    private AppServices() {
    }

    /**
     * A failed API call at stage: an answer gives its HTTP reason, status and code; no answer gives
     * "network_not_permitted", "timeout" or "network" with the exception's name and errno. fallback
     * says whether more than one host was tried.
     */
    public static ErrorCause toErrorCause(ApiException e, String stage) {
        ApiError error = e.error;
        Throwable cause = e.getCause();
        String reason;
        if (error != null) {
            reason = ErrorClassifier.httpReason(error.status, error.code, error.hint);
        } else if (cause instanceof VerificationIOException) {
            reason = "network_not_permitted";
        } else {
            reason = cause != null && ErrorClassifier.isTimeout(cause) ? "timeout" : "network";
        }
        return new ErrorCause(stage, reason, error != null ? Integer.valueOf(error.status) : null,
                cause != null ? ErrorClassifier.exceptionName(cause) : null,
                error != null ? ErrorClassifier.httpErrorReason(error) : cause != null ? ErrorClassifier.errnoCodeOf(cause) : null,
                null, ErrorClassifier.surfaceFor(stage, reason), Boolean.valueOf(e.retryableFlag));
    }
}
