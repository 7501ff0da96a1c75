/*
 * Value object for a failure's cause: a required stage plus an optional reason, HTTP status, error
 * name, error code and needs text. equals and hashCode both cover all six fields and treat nulls
 * alike, so instances work as map or set keys.
 */
package app.zenbenex;

import unnamed.Helpers;

public final class ZenbenexErrorCause {
    public final String stage;
    public final String reason;
    public final Integer httpStatus;
    public final String errorName;
    public final String errorCode;
    public final String needs;

    /**
     * Only stage is checked for null; the other five may be null.
     */
    public ZenbenexErrorCause(String stage, String reason, Integer httpStatus, String errorName, String errorCode, String needs) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stage, "stage");
        this.stage = stage;
        this.reason = reason;
        this.httpStatus = httpStatus;
        this.errorName = errorName;
        this.errorCode = errorCode;
        this.needs = needs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZenbenexErrorCause)) {
            return false;
        }
        ZenbenexErrorCause zenbenexErrorCause = (ZenbenexErrorCause) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.stage, zenbenexErrorCause.stage)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.reason, zenbenexErrorCause.reason)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.httpStatus, zenbenexErrorCause.httpStatus)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.errorName, zenbenexErrorCause.errorName)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.errorCode, zenbenexErrorCause.errorCode)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.needs, zenbenexErrorCause.needs)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from stage's hash, so stage must be non-null; each later nullable field adds 0
        // when null, and the sum is then multiplied by 31. Example: with stageAndReason 5 and
        // httpStatus 404, withStatus is (5 + 404) * 31 = 12679, and a null errorName gives
        // withName = 12679 * 31 = 393049.
        int stageAndReason = Helpers.hashString(this.reason, this.stage.hashCode() * 31, 31);
        Integer status = this.httpStatus;
        int withStatus = (stageAndReason + (status == null ? 0 : status.hashCode())) * 31;
        String name = this.errorName;
        int withName = (withStatus + (name == null ? 0 : name.hashCode())) * 31;
        String code = this.errorCode;
        int withCode = (withName + (code == null ? 0 : code.hashCode())) * 31;
        String needsValue = this.needs;
        return withCode + (needsValue != null ? needsValue.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = Helpers.builderOf("ZenbenexErrorCause(stage=", this.stage, ", reason=", this.reason, ", httpStatus=");
        // StringBuilder.append prints a null field as the text null, as in httpStatus=null.
        sb.append(this.httpStatus);
        sb.append(", errorName=");
        sb.append(this.errorName);
        sb.append(", errorCode=");
        sb.append(this.errorCode);
        sb.append(", needs=");
        sb.append(this.needs);
        sb.append(")");
        return sb.toString();
    }
}
