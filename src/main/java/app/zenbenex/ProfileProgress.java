/*
 * Value object pairing a path with two counts, bytes and total. Two instances are equal only when
 * all three fields match.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Helpers;

public final class ProfileProgress {
    public final String path;
    public final long bytes;
    public final long total;

    /**
     * The arguments come in the order bytes, total, path, unlike the path-first order used by
     * toString.
     */
    public ProfileProgress(long bytes, long total, String path) {
        this.path = path;
        this.bytes = bytes;
        this.total = total;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProfileProgress)) {
            return false;
        }
        ProfileProgress profileProgress = (ProfileProgress) obj;
        if (!Intrinsics.areEqual(this.path, profileProgress.path)) {
            return false;
        }
        if (this.bytes != profileProgress.bytes) {
            return false;
        }
        if (this.total != profileProgress.total) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // equals accepts a null path through areEqual, but this hash calls path.hashCode(), so it
        // needs a non-null path.
        int iHashCode = this.path.hashCode() * 31;
        long bytes = this.bytes;
        int iHashLong = Helpers.hashLong(bytes, iHashCode, 31);
        long total = this.total;
        return Long.hashCode(total) + iHashLong;
    }

    @Override
    public final String toString() {
        // Produces, for example, "ProfileProgress(path=a.bin, bytes=10, total=100)".
        StringBuilder sb = new StringBuilder("ProfileProgress(path=");
        sb.append(this.path);
        sb.append(", bytes=");
        sb.append(this.bytes);
        sb.append(", total=");
        sb.append(this.total);
        sb.append(')');
        return sb.toString();
    }
}
