/*
 * Value holder for the progress of one download: path, role, bytes received so far and the
 * expected total. equals compares all four fields, with null-safe checks for the strings. hashCode
 * and toString cover the same four fields in the same order.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Helpers;

public final class DownloadProgress {
    public final String path;
    public final String role;
    public final long bytes;
    public final long total;

    public DownloadProgress(String path, String role, long bytes, long total) {
        this.path = path;
        this.role = role;
        this.bytes = bytes;
        this.total = total;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof DownloadProgress)) {
            return false;
        }
        DownloadProgress other = (DownloadProgress) object;
        if (!Intrinsics.areEqual(path, other.path)) {
            return false;
        }
        if (!Intrinsics.areEqual(role, other.role)) {
            return false;
        }
        if (bytes != other.bytes) {
            return false;
        }
        return total == other.total;
    }

    @Override
    public final int hashCode() {
        // The hash folds path, role, bytes and total with multiplier 31; path is dereferenced
        // directly, so a null path makes hashCode throw.
        int hash = path.hashCode() * 31;
        int withRole = Helpers.hashString(role, hash, 31);
        int withBytes = Helpers.hashLong(bytes, withRole, 31);
        return Long.hashCode(total) + withBytes;
    }

    @Override
    public final String toString() {
        return Helpers.builderOf("DownloadProgress(path=", path, ", role=", role, ", bytes=").append(bytes).append(", total=")
                .append(total).append(")").toString();
    }
}
