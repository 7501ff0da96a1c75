/*
 * Immutable record of one finished download attempt: byte counts, resume offset, success flag,
 * error text, duration, revision, whether ranged requests were used, a protocol map, a failure
 * reason and the in-flight hash count. The main constructor requires revision and protocols to be
 * non-null. withRevision copies every field except the revision. The second constructor fills
 * selected trailing fields with defaults according to a bitmask. equals, hashCode and toString all
 * cover all thirteen fields in declaration order.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;
import java.util.TreeMap;
import unnamed.Helpers;

/**
 * Outcome of a download: bytes transferred, resume position, error info, timing and protocols.
 */
public final class DownloadResult {
    public final String path;
    public final String role;
    public final long networkBytes;
    public final long totalBytes;
    public final long resumedFrom;
    public final boolean ok;
    public final String error;
    public final long millis;
    public final String revision;
    public final boolean ranged;
    public final Map protocols;
    public final String failureReason;
    /**
     * Set to -1 when the defaults constructor selects its default.
     */
    public final long hashedInFlight;

    public DownloadResult(String path, String role, long networkBytes, long totalBytes,
                   long resumedFrom, boolean ok, String error, long millis,
                   String revision, boolean ranged, Map protocols,
                   String failureReason, long hashedInFlight) {
        // Only revision and protocols are checked here; path and role are checked later in
        // withRevision, and hashCode dereferences path.
        Intrinsics.checkNotNullParameter(revision, "revision");
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        this.path = path;
        this.role = role;
        this.networkBytes = networkBytes;
        this.totalBytes = totalBytes;
        this.resumedFrom = resumedFrom;
        this.ok = ok;
        this.error = error;
        this.millis = millis;
        this.revision = revision;
        this.ranged = ranged;
        this.protocols = protocols;
        this.failureReason = failureReason;
        this.hashedInFlight = hashedInFlight;
    }

    /** Copy-and-modify: change only the revision field. */
    public static DownloadResult withRevision(DownloadResult result, String r) {
        String path = result.path;
        String role = result.role;
        long networkBytes = result.networkBytes;
        long totalBytes = result.totalBytes;
        long resumedFrom = result.resumedFrom;
        boolean ok = result.ok;
        String error = result.error;
        long millis = result.millis;
        boolean ranged = result.ranged;
        Map protocols = result.protocols;
        String failureReason = result.failureReason;
        long hashedInFlight = result.hashedInFlight;

        // These checks run on the copied values, so copying a result that has a null path or role
        // throws even though the constructor accepted it.
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(role, "role");
        Intrinsics.checkNotNullParameter(r, "revision");
        Intrinsics.checkNotNullParameter(protocols, "protocols");

        return new DownloadResult(path, role, networkBytes, totalBytes, resumedFrom,
                ok, error, millis, r, ranged, protocols, failureReason, hashedInFlight);
    }

    @Override
    public final boolean equals(Object object) {
        // Identity short-circuits first; otherwise every field must match, nullable ones through
        // null-safe areEqual, and protocols through Map.equals.
        if (this != object) {
            if (object instanceof DownloadResult) {
                DownloadResult other = (DownloadResult) object;
                if (Intrinsics.areEqual(path, other.path) && Intrinsics.areEqual(role, other.role)
                        && networkBytes == other.networkBytes && totalBytes == other.totalBytes
                        && resumedFrom == other.resumedFrom && ok == other.ok
                        && Intrinsics.areEqual(error, other.error) && millis == other.millis
                        && Intrinsics.areEqual(revision, other.revision) && ranged == other.ranged
                        && Intrinsics.areEqual(protocols, other.protocols)
                        && Intrinsics.areEqual(failureReason, other.failureReason)
                        && hashedInFlight == other.hashedInFlight) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Builds h = h * 31 + fieldHash field by field, in declaration order; the nullable error
        // and failureReason contribute 0 when null.
        int hash = path.hashCode() * 31;
        int withRole = Helpers.hashString(role, hash, 31);
        int withNetwork = Helpers.hashLong(networkBytes, withRole, 31);
        int withTotal = Helpers.hashLong(totalBytes, withNetwork, 31);
        int withOk = Helpers.hashBoolean(Helpers.hashLong(resumedFrom, withTotal, 31), 31, ok);
        String error = this.error;
        int withError = (withOk + (error == null ? 0 : error.hashCode())) * 31;
        int withMillis = Helpers.hashLong(millis, withError, 31);
        int withRanged = Helpers.hashBoolean(Helpers.hashString(revision, withMillis, 31), 31, ranged);
        int withProtocols = (protocols.hashCode() + withRanged) * 31;
        String failureReason = this.failureReason;
        int withReason = (withProtocols + (failureReason != null ? failureReason.hashCode() : 0)) * 31;
        return Long.hashCode(hashedInFlight) + withReason;
    }

    @Override
    public final String toString() {
        return Helpers.appendLongAndBuild(Helpers.builderOf("DownloadResult(path=", path, ", role=", role, ", networkBytes=")
                .append(networkBytes).append(", totalBytes=").append(totalBytes).append(", resumedFrom=").append(resumedFrom)
                .append(", ok=").append(ok).append(", error=").append(error).append(", millis=").append(millis)
                .append(", revision=").append(revision).append(", ranged=").append(ranged).append(", protocols=").append(protocols)
                .append(", failureReason=").append(failureReason).append(", hashedInFlight="), hashedInFlight, ")");
    }

    // Bits of defaults select default values for the trailing arguments.
    public DownloadResult(String path, String role, long networkBytes, long totalBytes, long resumedFrom, boolean ok,
                          String error, long millis, String revision, boolean ranged, TreeMap protocols,
                          String failureReason, long hashedInFlight, int defaults) {
        // Each set bit replaces one argument with its default: 0x40 error null, 0x80 millis 0,
        // 0x100 revision empty, 0x200 ranged false, 0x400 protocols an empty map, 0x800
        // failureReason null, 0x1000 hashedInFlight -1. For example, 0x1C00 defaults only the last
        // three. The first six arguments are always taken as given.
        this(path, role, networkBytes, totalBytes, resumedFrom, ok, (defaults & 0x40) != 0 ? null : error,
                (defaults & 0x80) != 0 ? 0L : millis, (defaults & 0x100) != 0 ? "" : revision,
                (defaults & 0x200) != 0 ? false : ranged, (defaults & 0x400) != 0 ? kotlin.collections.MapsKt.emptyMap() : protocols,
                (defaults & 0x800) != 0 ? null : failureReason, (defaults & 0x1000) != 0 ? -1L : hashedInFlight);
    }
}
