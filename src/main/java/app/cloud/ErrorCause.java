/*
 * Immutable value describing the last failure: stage and reason are required and null-checked, and
 * every other field is optional. Callers either pass all fields, use the masked constructor to
 * null out selected optionals, or derive a variant with copy. equals, hashCode and toString cover
 * all eight fields.
 */
package app.cloud;

/** Last failure detail. */
public final class ErrorCause {
    public final String stage;
    public final String reason;
    public final Integer httpStatus;
    public final String errorName;
    public final String errorCode;
    public final Integer retries;
    public final String hostRole;
    public final Boolean fallback;

    public ErrorCause(String stage, String reason, Integer httpStatus, String errorName, String errorCode, Integer retries, String hostRole, Boolean fallback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stage, "stage");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");
        this.stage = stage;
        this.reason = reason;
        this.httpStatus = httpStatus;
        this.errorName = errorName;
        this.errorCode = errorCode;
        this.retries = retries;
        this.hostRole = hostRole;
        this.fallback = fallback;
    }

    /**
     * Each set bit in fbId forces one optional to null: 4 httpStatus, 8 errorName, 16 errorCode,
     * 64 hostRole, 128 fallback. retries is not a parameter here and is always null. For example,
     * 40 (32 + 8) clears only errorName, and 252 clears every optional.
     */
    public ErrorCause(String stage, String reason, Integer httpStatus, String errorName, String errorCode, String hostRole, Boolean fallback, int fbId) {
        this(stage, reason, (fbId & 4) != 0 ? null : httpStatus, (fbId & 8) != 0 ? null : errorName, (fbId & 16) != 0 ? null : errorCode, null, (fbId & 64) != 0 ? null : hostRole, (fbId & 128) != 0 ? null : fallback);
    }

    /**
     * Builds a new instance whose stage, reason, httpStatus and errorCode always come from owner.
     * For errorName, retries, hostRole and fallback, a set bit in idx (8, 32, 64, 128) keeps
     * owner's value and a clear bit takes the argument. With idx 8, for example, errorName is kept
     * while retries, hostRole and fallback are replaced, even by null.
     */
    public static ErrorCause copy(ErrorCause owner, String errorName, Integer retries, String hostRole, Boolean flag, int idx) {
        String stage = owner.stage;
        String reason = owner.reason;
        Integer httpStatus = owner.httpStatus;
        String name = (idx & 8) != 0 ? owner.errorName : errorName;
        String errorCode = owner.errorCode;
        Integer retryCount = (idx & 32) != 0 ? owner.retries : retries;
        String role = (idx & 64) != 0 ? owner.hostRole : hostRole;
        Boolean fallback = (idx & 128) != 0 ? owner.fallback : flag;
        owner.getClass();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stage, "stage");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");
        return new ErrorCause(stage, reason, httpStatus, name, errorCode, retryCount, role, fallback);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorCause)) {
            return false;
        }
        ErrorCause other = (ErrorCause) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.stage, other.stage)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.reason, other.reason)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.httpStatus, other.httpStatus)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.errorName, other.errorName)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.errorCode, other.errorCode)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.retries, other.retries)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.hostRole, other.hostRole)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.fallback, other.fallback);
    }

    @Override
    public final int hashCode() {
        int result = this.stage.hashCode() * 31;
        result = (result + this.reason.hashCode()) * 31;
        result = (result + (this.httpStatus == null ? 0 : this.httpStatus.hashCode())) * 31;
        result = (result + (this.errorName == null ? 0 : this.errorName.hashCode())) * 31;
        result = (result + (this.errorCode == null ? 0 : this.errorCode.hashCode())) * 31;
        result = (result + (this.retries == null ? 0 : this.retries.hashCode())) * 31;
        result = (result + (this.hostRole == null ? 0 : this.hostRole.hashCode())) * 31;
        return result + (this.fallback != null ? this.fallback.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ErrorCause(stage=" + this.stage + ", reason=" + this.reason + ", httpStatus=" + this.httpStatus + ", errorName=" + this.errorName + ", errorCode=" + this.errorCode + ", retries=" + this.retries + ", hostRole=" + this.hostRole + ", fallback=" + this.fallback + ")";
    }
}
