/*
 * Immutable key of three strings (revision, profile, build) with value equality, so two keys built
 * from equal strings find the same entry in hash maps and sets.
 */
package app.cloud;

public final class DownloadKey {
    public final String revision;
    public final String profile;
    public final String build;

    public DownloadKey(String revision, String profile, String build) {
        this.revision = revision;
        this.profile = profile;
        this.build = build;
    }

    /**
     * Fields are compared with null-safe areEqual, so two keys holding null in the same field
     * count as equal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadKey)) return false;
        DownloadKey other = (DownloadKey) o;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.revision, other.revision)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.profile, other.profile)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.build, other.build)) return false;
        return true;
    }

    @Override public int hashCode() {
        // Each field's hashCode is called directly, so a key hashed into a map needs all three
        // fields non-null.
        int h = this.revision.hashCode();
        h = h * 31 + this.profile.hashCode();
        h = h * 31 + this.build.hashCode();
        return h;
    }

    @Override public String toString() {
        return "DownloadKey(revision=" + this.revision + ", profile=" + this.profile + ", build=" + this.build + ")";
    }
}
