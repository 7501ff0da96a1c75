/*
 * Immutable record of which Backend was picked and why. It carries a reason string plus detail,
 * soc, context and revision strings. equals, hashCode and toString all cover the same six fields
 * in the same order, so choices with equal fields compare equal, hash alike and print the same
 * way.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import java.util.Set;
import unnamed.Helpers;

public final class BackendChoice {
    /**
     * Fixed set of the thirteen reason strings this code knows about. The constructor does not
     * check reason against this set, so a caller that needs that check must make it.
     */
    public static final Set KNOWN_REASONS = kotlin.collections.ArraysKt.toSet(new String[]{"compile_error", "compile_timeout", "load_error", "crash", "hang", "non_finite", "golden_mismatch", "cpu_mismatch", "failover", "runtime_missing", "thermal", "memory", "denylist"});
    public final Backend backend;
    public final String reason;
    public final String detail;
    public final String soc;
    public final String context;
    public final String revision;

    public BackendChoice(Backend backend, String reason, String detail, String soc, String context, String revision) {
        this.backend = backend;
        this.reason = reason;
        this.detail = detail;
        this.soc = soc;
        this.context = context;
        this.revision = revision;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackendChoice)) {
            return false;
        }
        BackendChoice other = (BackendChoice) obj;
        // backend is compared by reference, not with equals, while the five strings go through
        // Intrinsics.areEqual, which treats two nulls as equal.
        if (this.backend != other.backend) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, other.reason)) {
            return false;
        }
        return Intrinsics.areEqual(this.detail, other.detail) && Intrinsics.areEqual(this.soc, other.soc) && Intrinsics.areEqual(this.context, other.context) && Intrinsics.areEqual(this.revision, other.revision);
    }

    public final int hashCode() {
        // Builds the hash as a 31-multiplier chain over backend, reason, detail, soc, context and
        // revision in that order, matching the order equals compares them in.
        int hash = Helpers.hashString(this.reason, this.backend.hashCode() * 31, 31);
        int hash2 = Helpers.hashString(this.detail, hash, 31);
        String socValue = this.soc;
        // soc, context and revision may be null and then add 0, so two choices that equals accepts
        // with nulls in the same places also hash alike.
        int hash3 = (hash2 + (socValue == null ? 0 : socValue.hashCode())) * 31;
        String contextValue = this.context;
        int hash4 = (hash3 + (contextValue == null ? 0 : contextValue.hashCode())) * 31;
        String revisionValue = this.revision;
        return hash4 + (revisionValue != null ? revisionValue.hashCode() : 0);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("BackendChoice(backend=");
        builder.append(this.backend);
        builder.append(", reason=");
        builder.append(this.reason);
        builder.append(", detail=");
        Helpers.appendFour(builder, this.detail, ", soc=", this.soc, ", context=");
        builder.append(this.context);
        builder.append(", revision=");
        builder.append(this.revision);
        builder.append(")");
        return builder.toString();
    }
}
