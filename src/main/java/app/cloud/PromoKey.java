/*
 * Four-string key (backend, revision, context, build) with field-wise value equality, used to
 * group promotion outcomes. ReportFormat.buildPromoReport copies its fields into the report and
 * drops build when it is empty.
 */
package app.cloud;

/** Aggregation key. */
public final class PromoKey {
    public final String backend;
    public final String revision;
    public final String context;
    public final String build;

    public PromoKey(String backend, String revision, String context, String build) {
        // Only context and build are null-checked, yet hashCode calls hashCode on every field, so
        // a key used in a hash map needs all four non-null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(build, "build");
        this.backend = backend;
        this.revision = revision;
        this.context = context;
        this.build = build;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PromoKey)) return false;
        PromoKey other = (PromoKey) o;
        // areEqual treats two nulls as equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.backend, other.backend)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.revision, other.revision)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.context, other.context)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.build, other.build)) return false;
        return true;
    }

    @Override public int hashCode() {
        int h = this.backend.hashCode();
        h = h * 31 + this.revision.hashCode();
        h = h * 31 + this.context.hashCode();
        h = h * 31 + this.build.hashCode();
        return h;
    }

    @Override public String toString() {
        return "PromoKey(backend=" + this.backend + ", revision=" + this.revision + ", context=" + this.context + ", build=" + this.build + ")";
    }
}
