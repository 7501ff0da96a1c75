package events;

import app.cloud.ErrorCause;
import app.zenbenex.ZenbenexError;

/** Whether a download failure may be tried again. */
public final class EventBridge {
    private EventBridge() {
    }

    /**
     * Network and timeout failures, 5xx and 429 answers are retried; with another host to fail over
     * to, so are other HTTP statuses, redirects and answers that are not the file. Anything else
     * (cancelled, hash, storage, ...) is not.
     */
    public static boolean isRetryable(ZenbenexError error, boolean failover) {
        ErrorCause cause = error.cachedDetails;
        String reason = cause != null ? cause.reason : null;
        if (reason == null) {
            return false;
        }
        switch (reason) {
            case "network":
            case "timeout":
                return true;
            case "http":
                Integer status = cause.httpStatus;
                return status == null || status >= 500 || status == 429 || failover;
            case "redirect":
            case "invalid_answer":
                return failover;
            default:
                return false;
        }
    }

    /**
     * A manifest tolerance value: the JSON number as a Double when it is finite and from 0 to max,
     * else null (the record holding it is then dropped).
     */
    public static Double toDoubleOrDefault(Object value, double max) {
        if (!(value instanceof Number)) {
            return null;
        }
        double d = ((Number) value).doubleValue();
        return d >= 0.0 && d <= max ? d : null;
    }
}
