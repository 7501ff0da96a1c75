/*
 * Carries a detail string and a boolean flag. The getters expose the flag as passed and the detail
 * as message.
 */
package ai.quaroren.tajweedformer.core;

public final class Outcome {
    public final String detail;
    public final boolean retryable;

    /**
     * The kind argument is not stored.
     */
    public Outcome(int kind, String detail, boolean retryable) {
        this.retryable = retryable;
        this.detail = detail;
    }

    public Outcome(String detail, boolean retryable) {
        this.detail = detail;
        this.retryable = retryable;
    }

    // Model.kt's golden-clip verdict reads these as passed and message.
    public final boolean getPassed() { return retryable; }
    public final String getMessage() { return detail; }
}
