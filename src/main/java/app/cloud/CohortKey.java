/*
 * Immutable key made of four strings (revision, context, backend and build). Two keys are equal
 * when all four fields match, so it can be used as a key in maps and sets.
 */
package app.cloud;

public final class CohortKey {
    public final String revision;
    public final String context;
    public final String backend;
    public final String build;

    public CohortKey(String revision, String context, String backend, String build) {
        this.revision = revision;
        this.context = context;
        this.backend = backend;
        this.build = build;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CohortKey)) {
            return false;
        }
        CohortKey cohortKey = (CohortKey) other;
        // Equality is null-aware for each field. hashCode below calls hashCode on every field
        // directly, so a key that goes into a hashed collection needs all four fields non-null.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.revision, cohortKey.revision) && kotlin.jvm.internal.Intrinsics.areEqual(this.context, cohortKey.context) && kotlin.jvm.internal.Intrinsics.areEqual(this.backend, cohortKey.backend) && kotlin.jvm.internal.Intrinsics.areEqual(this.build, cohortKey.build);
    }

    @Override
    public final int hashCode() {
        // This folds the fields in order with multiplier 31, giving revision*31^3 + context*31^2 +
        // backend*31 + build. Any int overflow simply wraps.
        return this.build.hashCode() + (this.backend.hashCode() + (this.context.hashCode() + this.revision.hashCode() * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        // For example: "CohortKey(revision=r1, context=c, backend=b, build=7)".
        StringBuilder sb = new StringBuilder("CohortKey(revision=");
        sb.append(this.revision);
        sb.append(", context=");
        sb.append(this.context);
        sb.append(", backend=");
        sb.append(this.backend);
        sb.append(", build=");
        sb.append(this.build);
        sb.append(")");
        return sb.toString();
    }
}
