package app.cloud;

/**
 * A failed API call: the server's error when it answered (null when no answer came), and source,
 * the path that failed. reason, isNetwork, retryableFlag and retryAfter are filled in by the
 * pipeline that gave up.
 */
public final class ApiException extends Exception {
    public final ApiError error;
    public final String source;
    public String reason;
    public Boolean isNetwork;
    public boolean retryableFlag;
    public Integer retryAfter;

    public ApiException(ApiError error, String message, Throwable cause, String source) {
        super(message, cause);
        this.error = error;
        this.source = source;
        this.isNetwork = error == null;
    }

    /** The form with the cause left out; mask is the caller's record of left-out arguments. */
    public ApiException(ApiError error, String message, String source, int mask) {
        this(error, message, null, (mask & 8) != 0 ? null : source);
    }

    public ApiException(ApiError error, String message) {
        this(error, message, null, null);
    }

    /** True when trying again later may succeed: no answer came, or the server asked for a wait (429, 5xx). */
    public boolean isRetryable() {
        return error == null || error.status == 429 || error.status >= 500 || retryableFlag;
    }
}
