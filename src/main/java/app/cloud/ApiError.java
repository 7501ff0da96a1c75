/*
 * Holds one decoded API error and turns it into client behaviour. action() maps status and code to
 * an ActionCode, isRetryable classifies by status range and code, and userMessage picks the text
 * to show. equals and hashCode compare the five response fields and ignore the two cached fields.
 */
package app.cloud;

import app.zenbenex.ErrorCatalogue;
import kotlin.jvm.internal.Intrinsics;

/**
 * One API error: HTTP status, error code, detail, hint and retry delay. Maps the error to the
 * action the client takes.
 */
public final class ApiError {
    public final int status;
    public final String code;
    public final String detail;
    public final String hint;
    public final Integer retryAfter;
    public volatile String cachedMessage;
    public volatile Boolean cachedRetryable;

    public ApiError(int status, String code, String detail, String hint, Integer retryAfter) {
        this.status = status;
        this.code = code;
        this.detail = detail;
        this.hint = hint;
        this.retryAfter = retryAfter;
    }

    /**
     * Checks run top to bottom and the first match wins, so the specific 401 and 403 codes must
     * stay above their generic fallbacks. Example: 401 with invalid_token gives RENEW_TOKEN, 401
     * with an unknown code gives STOP, 502 reaches the last line and gives BACKOFF, and 418 gives
     * DROP.
     */
    public ActionCode action() {
        // Checked before the code is read, so every 400 is dropped and reported whatever its code.
        if (this.status == 400) return ActionCode.DROP_AND_REPORT;
        String code = this.code;
        if (this.status == 401 && Intrinsics.areEqual(code, "invalid_key")) return ActionCode.STOP_UNTIL_NEXT_LAUNCH;
        if (this.status == 401 && Intrinsics.areEqual(code, "invalid_token")) return ActionCode.RENEW_TOKEN;
        if (this.status == 401 && Intrinsics.areEqual(code, "challenge_invalid")) return ActionCode.NEW_CHALLENGE;
        if (this.status == 401 && (Intrinsics.areEqual(code, "attestation_failed") || Intrinsics.areEqual(code, "assertion_failed"))) return ActionCode.CONTINUE_UNATTESTED;
        if (this.status == 401) return ActionCode.STOP;
        if (this.status == 403 && Intrinsics.areEqual(code, "app_mismatch")) return ActionCode.NEW_TOKEN;
        if (this.status == 403 && Intrinsics.areEqual(code, "attestation_required")) return ActionCode.NEED_ATTESTATION;
        if (this.status == 403 && Intrinsics.areEqual(code, "contributions_disabled")) return ActionCode.PAUSE_SHARING;
        if (this.status == 403 && Intrinsics.areEqual(code, "segment_cap")) return ActionCode.SEGMENT_CAP;
        if (this.status == 403 && Intrinsics.areEqual(code, "contributor_revoked")) return ActionCode.DROP_LOCAL;
        if (this.status == 403) return ActionCode.STOP_THIS_LAUNCH;
        if (this.status == 404) return ActionCode.DROP_LOCAL;
        if (this.status == 409) return ActionCode.CONFLICT;
        if (this.status == 410) return ActionCode.DROP_LOCAL;
        if (this.status == 413) return ActionCode.DROP;
        if (this.status == 429) return ActionCode.BACKOFF;
        // Handled before the generic 5xx rule, so a 503 waits for the next launch instead of
        // backing off.
        if (this.status == 503) return ActionCode.RETRY_NEXT_LAUNCH;
        int statusMask = this.status;
        return statusMask >= 500 ? ActionCode.BACKOFF : ActionCode.DROP;
    }

    /** True for a 4xx status other than 429 whose code does not start with "http_". */
    public boolean isRetryable() {
        int status = this.status;
        // Example: 404 and 409 can give true, while 429, 500 and 302 always give false whatever
        // the code.
        return 400 <= status && status < 500 && status != 429 && !kotlin.text.StringsKt.startsWith(this.code, "http_", false);
    }

    /** The hint when it is allowlisted (and valid for this status), otherwise the error code. */
    public String userMessage() {
        // A hint is used only when the catalogue of server-rejected details contains it and, if
        // TokenPolicy binds it to a status, that status equals this error's; a null or rejected
        // hint falls back to the code.
        String hint = this.hint;
        hint = hint != null && ErrorCatalogue.serverRejectedDetails().contains(hint) &&
                (!TokenPolicy.isStatusBound(hint) || TokenPolicy.matchesStatus(hint, this.status))
            ? hint
            : null;
        return hint != null ? hint : this.code;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApiError)) {
            return false;
        }
        ApiError other = (ApiError) o;
        if (status != other.status) {
            return false;
        }
        if (!Intrinsics.areEqual(code, other.code)) {
            return false;
        }
        if (!Intrinsics.areEqual(detail, other.detail)) {
            return false;
        }
        if (!Intrinsics.areEqual(hint, other.hint)) {
            return false;
        }
        if (!Intrinsics.areEqual(retryAfter, other.retryAfter)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same five fields that equals compares, so equal errors hash equally.
        int result = Integer.hashCode(status) * 31;
        result = (result + code.hashCode()) * 31;
        result = (result + (detail == null ? 0 : detail.hashCode())) * 31;
        result = (result + (hint == null ? 0 : hint.hashCode())) * 31;
        return result + (retryAfter != null ? retryAfter.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "HTTP " + this.status + " " + this.code;
    }

    /** The code as a public error code (what isRetryable accepts: a 4xx answer with a real code), else null. */
    public String publicCode() {
        return isRetryable() ? this.code : null;
    }
}
