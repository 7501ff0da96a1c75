/*
 * Immutable value describing a file by size, modification time and a hash string, with equality
 * over all three fields and a matching hash and text form.
 */
package app.zenbenex;

public final class FileRecord {
    public final long mtime;
    public final long size;
    public final String sha;

    public FileRecord(long size, long mtime, String sha) {
        this.size = size;
        this.mtime = mtime;
        this.sha = sha;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileRecord)) {
            return false;
        }
        FileRecord fileRecord = (FileRecord) obj;
        if (this.size != fileRecord.size) {
            return false;
        }
        if (this.mtime != fileRecord.mtime) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.sha, fileRecord.sha);
    }

    public final int hashCode() {
        // Calls sha.hashCode() directly, so hashing needs sha to be non-null, while equals accepts
        // null through areEqual.
        return this.sha.hashCode() + unnamed.Helpers.hashLong(this.mtime, Long.hashCode(this.size) * 31, 31);
    }

    public final String toString() {
        return "Rec(size=" + this.size + ", mtime=" + this.mtime + ", sha=" + this.sha + ")";
    }
}
