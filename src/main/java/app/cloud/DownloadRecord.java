/*
 * Immutable record of one download: revision, profile, byte count, success and resume flags,
 * build, and an optional failure reason. It compares, hashes and prints field by field.
 */
package app.cloud;

public final class DownloadRecord {
    public final String revision;
    public final String profile;
    public final long bytes;
    public final boolean success;
    public final boolean resumed;
    public final String build;
    public final String failureReason;

    public DownloadRecord(String revision, String profile, long bytes, boolean success, boolean resumed, String build, String failureReason) {
        this.revision = revision;
        this.profile = profile;
        this.bytes = bytes;
        this.success = success;
        this.resumed = resumed;
        this.build = build;
        this.failureReason = failureReason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DownloadRecord)) {
            return false;
        }
        DownloadRecord downloadRecord = (DownloadRecord) other;
        // revision and build are compared with equals directly, so they must be non-null. profile
        // and failureReason are compared in a null-aware way.
        return this.revision.equals(downloadRecord.revision) && kotlin.jvm.internal.Intrinsics.areEqual(this.profile, downloadRecord.profile) && this.bytes == downloadRecord.bytes && this.success == downloadRecord.success && this.resumed == downloadRecord.resumed && this.build.equals(downloadRecord.build) && kotlin.jvm.internal.Intrinsics.areEqual(this.failureReason, downloadRecord.failureReason);
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31. Only failureReason is
        // null-checked, adding 0 when absent; a null profile would throw here.
        int result = this.revision.hashCode() * 31;
        result = (this.profile.hashCode() + result) * 31;
        result = (Long.hashCode(this.bytes) + result) * 31;
        result = (Boolean.hashCode(this.success) + result) * 31;
        result = (Boolean.hashCode(this.resumed) + result) * 31;
        result = (this.build.hashCode() + result) * 31;
        String reason = this.failureReason;
        return result + (reason == null ? 0 : reason.hashCode());
    }

    @Override
    public final String toString() {
        // The printed text begins "Download(", not with the class name.
        StringBuilder sb = new StringBuilder("Download(revision=");
        sb.append(this.revision);
        sb.append(", profile=");
        sb.append(this.profile);
        sb.append(", bytes=");
        sb.append(this.bytes);
        sb.append(", success=");
        sb.append(this.success);
        sb.append(", resumed=");
        sb.append(this.resumed);
        sb.append(", build=");
        sb.append(this.build);
        sb.append(", failureReason=");
        sb.append(this.failureReason);
        sb.append(")");
        return sb.toString();
    }
}
