/*
 * Holds a decoded file's path, byte size and sha256 string, with equality and hashing over all
 * three fields.
 */
package app.zenbenex;

/** A decoded file: its path, size and sha256. */
public final class DecodedFile {

    public final String path;

    public final long size;

    public final String sha256;

    /**
     * The argument order is size, path, sha256, which differs from the field and toString order,
     * so check call sites when editing.
     */
    public DecodedFile(long size, String path, String sha256) {
        this.path = path;
        this.size = size;
        this.sha256 = sha256;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DecodedFile)) {
            return false;
        }
        DecodedFile that = (DecodedFile) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.path, that.path)) {
            return false;
        }
        if (this.size != that.size) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.sha256, that.sha256)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Requires non-null path and sha256. Equals compares them null-safely, but this line and
        // the last one dereference them.
        int result = this.path.hashCode();
        result = unnamed.Helpers.hashLong(this.size, result * 31, 31);
        return result + this.sha256.hashCode();
    }

    @Override
    public final String toString() {
        return "Decoded(path=" + this.path + ", size=" + this.size + ", sha256=" + this.sha256 + ")";
    }

    /**
     * Returns the sha256 field.
     */
    public final String getHash() { return sha256; }
}
