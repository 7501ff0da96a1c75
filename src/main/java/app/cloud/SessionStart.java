/*
 * Seven-field value class describing how a session began, with equality over all seven fields.
 * hashCode and toString also include a fixed decodeBackend of exact, which adds the same term to
 * every hash and so changes no equality outcome.
 */
package app.cloud;

public final class SessionStart {
    public final String revision;
    public final String context;
    public final String backend;
    public final int sampleRate;
    public final String inputRoute;
    public final String weightsSha256;
    public final String build;

    public SessionStart(String revision, String context, String backend, int sampleRate, String inputRoute,
                         String weightsSha256, String build) {
        this.revision = revision;
        this.context = context;
        this.backend = backend;
        this.sampleRate = sampleRate;
        this.inputRoute = inputRoute;
        this.weightsSha256 = weightsSha256;
        this.build = build;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SessionStart)) return false;
        SessionStart other = (SessionStart) o;
        // revision, context and build are compared by calling equals on this object's value, so
        // they must be non-null here; backend and inputRoute use null-safe areEqual.
        if (!this.revision.equals(other.revision)) return false;
        if (!this.context.equals(other.context)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.backend, other.backend)) return false;
        if (this.sampleRate != other.sampleRate) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.inputRoute, other.inputRoute)) return false;
        if (this.weightsSha256 == null ? other.weightsSha256 != null : !this.weightsSha256.equals(other.weightsSha256)) return false;
        if (!this.build.equals(other.build)) return false;
        return true;
    }

    /**
     * backend and inputRoute are dereferenced here, so hashing needs them non-null even though
     * equals accepts null.
     */
    @Override public int hashCode() {
        int h = this.revision.hashCode();
        h = h * 31 + this.context.hashCode();
        h = h * 31 + this.backend.hashCode();
        h = h * 31 + this.sampleRate;
        h = h * 31 + this.inputRoute.hashCode();
        h = h * 31 + "exact".hashCode(); // decodeBackend is always "exact"
        // weightsSha256 is the only field hashCode treats as nullable; a null contributes 0.
        h = h * 31 + (this.weightsSha256 == null ? 0 : this.weightsSha256.hashCode());
        h = h * 31 + this.build.hashCode();
        return h;
    }

    @Override public String toString() {
        return "SessionStart(revision=" + this.revision + ", context=" + this.context + ", backend=" + this.backend + ", " +
                "sampleRate=" + this.sampleRate + ", inputRoute=" + this.inputRoute + ", decodeBackend=exact, " +
                "weightsSha256=" + this.weightsSha256 + ", build=" + this.build + ")";
    }
}
