package app.cloud;

/**
 * What one host did with one call: the outcome, the answer when one came, the failure otherwise,
 * the failure's reason and status, the host's Retry-After, and whether the attempt counts as
 * evidence about the host (eligible).
 */
public final class CallResult {
    public final ClaimOutcome outcome;
    public final HttpResponse value;
    public final Throwable error;
    public final String message;
    public final Integer httpCode;
    public final Integer retryAfter;
    public final boolean eligible;

    public CallResult(ClaimOutcome outcome, HttpResponse value, Throwable error, String message, Integer httpCode, Integer retryAfter, boolean eligible) {
        this.outcome = outcome;
        this.value = value;
        this.error = error;
        this.message = message;
        this.httpCode = httpCode;
        this.retryAfter = retryAfter;
        this.eligible = eligible;
    }
}
