/*
 * Immutable value for one lease record: a required build string, an optional base, and the long
 * fields expiresAt, refreshAfter, issuedAt and nextTryMs plus an int failure count. copyWith
 * builds an altered copy steered by a bit mask, and toMap gives the map form with short keys.
 * equals, hashCode and toString all cover the same seven fields.
 */
package ai.quaroren.tajweedformer.core;

import java.util.LinkedHashMap;

public final class LeaseRecord {
    public final String base;
    public final String build;
    public final long expiresAt;
    public final int failures;
    public final long issuedAt;
    public final long nextTryMs;
    public final long refreshAfter;

    public LeaseRecord(String build, String base, long expiresAt, long refreshAfter, int failures, long nextTryMs, long issuedAt) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(build, "build");
        this.build = build;
        this.base = base;
        this.expiresAt = expiresAt;
        this.refreshAfter = refreshAfter;
        this.failures = failures;
        this.nextTryMs = nextTryMs;
        this.issuedAt = issuedAt;
    }

    /**
     * The mask says which fields come from the old record rather than from the arguments. Bit 2
     * keeps base, or else base becomes null. Bit 16 keeps the old failures, and bit 32 keeps the
     * old nextTryMs. For example, mask 34 (2 | 32) keeps base and nextTryMs and takes the new
     * failures, while mask 0 drops base and takes both arguments. build, expiresAt, refreshAfter
     * and issuedAt are always copied.
     */
    public static LeaseRecord copyWith(LeaseRecord record, int failures, long nextTryMs, int mask) {
        String build = record.build;
        String base = (mask & 2) != 0 ? record.base : null;
        long expiresAt = record.expiresAt;
        long refreshAfter = record.refreshAfter;
        int newFailures = (mask & 16) != 0 ? record.failures : failures;
        long newNextTryMs = (mask & 32) != 0 ? record.nextTryMs : nextTryMs;
        long issuedAt = record.issuedAt;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(build, "build");
        return new LeaseRecord(build, base, expiresAt, refreshAfter, newFailures, newNextTryMs, issuedAt);
    }

    /**
     * Keys follow insertion order, with "exp" and "iat" standing for expiresAt and issuedAt. Long
     * and int fields are boxed, and a null base is kept as a null value, not left out.
     */
    public final LinkedHashMap toMap() {
        return kotlin.collections.MapsKt.linkedMapOf(new kotlin.Pair("build", this.build), new kotlin.Pair("base", this.base), new kotlin.Pair("exp", Long.valueOf(this.expiresAt)), new kotlin.Pair("refresh_after", Long.valueOf(this.refreshAfter)), new kotlin.Pair("failures", Integer.valueOf(this.failures)), new kotlin.Pair("next_try_ms", Long.valueOf(this.nextTryMs)), new kotlin.Pair("iat", Long.valueOf(this.issuedAt)));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LeaseRecord)) {
            return false;
        }
        LeaseRecord leaseRecord = (LeaseRecord) obj;
        // base is compared null-aware, so two records with null base can be equal, and all seven
        // fields must match.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.build, leaseRecord.build) && kotlin.jvm.internal.Intrinsics.areEqual(this.base, leaseRecord.base) && this.expiresAt == leaseRecord.expiresAt && this.refreshAfter == leaseRecord.refreshAfter && this.failures == leaseRecord.failures && this.nextTryMs == leaseRecord.nextTryMs && this.issuedAt == leaseRecord.issuedAt;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.build.hashCode() * 31;
        String base = this.base;
        // A null base adds 0. The other fields are folded in with multiplier 31 through the nested
        // helper calls, innermost first: expiresAt, refreshAfter, failures and nextTryMs, with
        // issuedAt's hash added last. This keeps the result in line with equals.
        return Long.hashCode(this.issuedAt) + unnamed.Helpers.hashLong(this.nextTryMs, unnamed.Helpers.hashInt(this.failures, unnamed.Helpers.hashLong(this.refreshAfter, unnamed.Helpers.hashLong(this.expiresAt, (hashCode + (base == null ? 0 : base.hashCode())) * 31, 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LeaseRecord(build=");
        sb.append(this.build);
        sb.append(", base=");
        sb.append(this.base);
        sb.append(", exp=");
        sb.append(this.expiresAt);
        sb.append(", refreshAfter=");
        sb.append(this.refreshAfter);
        sb.append(", failures=");
        sb.append(this.failures);
        sb.append(", nextTryMs=");
        sb.append(this.nextTryMs);
        sb.append(", iat=");
        sb.append(this.issuedAt);
        sb.append(")");
        return sb.toString();
    }
}
