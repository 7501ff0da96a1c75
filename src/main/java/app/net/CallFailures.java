package app.net;

import app.cloud.CallResult;
import app.cloud.ClaimOutcome;
import app.cloud.HttpResponse;

/** Builds the result of a call that did not reach a usable answer on its host. */
public final class CallFailures {
    private CallFailures() {
    }

    /**
     * An UNREACHABLE result carrying the answer (if any), the cause, the reason and the status.
     * detail is the answer's text, kept only for the caller's log; mask is the caller's record of
     * left-out arguments (bit 32: eligible left at its default, true).
     */
    public static CallResult create(HttpResponse response, Throwable cause, String reason, Integer status, String detail, boolean eligible, int mask) {
        Integer retryAfter = response != null ? response.parseRetryAfter() : null;
        return new CallResult(ClaimOutcome.UNREACHABLE, response, cause, reason, status, retryAfter, (mask & 32) != 0 || eligible);
    }
}
