/*
 * Immutable record of one written segment: its number, byte size, sha256 text, granule and
 * optional bitrate. Equality and hashing cover all five fields.
 */
package app.audio2;

public final class SegmentMarker {
    public final Integer bitrate;
    public final long bytes;
    public final long granule;
    public final int index;
    public final String sha256;

    public SegmentMarker(int i, long j, String str, long j2, Integer num) {
        this.index = i;
        this.bytes = j;
        this.sha256 = str;
        this.granule = j2;
        this.bitrate = num;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SegmentMarker)) {
            return false;
        }
        SegmentMarker segmentMarker = (SegmentMarker) obj;
        // sha256 and bitrate are compared through areEqual, so two nulls count as equal.
        return this.index == segmentMarker.index && this.bytes == segmentMarker.bytes && kotlin.jvm.internal.Intrinsics.areEqual(this.sha256, segmentMarker.sha256) && this.granule == segmentMarker.granule && kotlin.jvm.internal.Intrinsics.areEqual(this.bitrate, segmentMarker.bitrate);
    }

    @Override
    public final int hashCode() {
        // Fields are folded in the order index, bytes, sha256, granule, with 31 passed as the
        // multiplier to each helper.
        int hashLong = unnamed.Helpers.hashLong(this.bytes, Integer.hashCode(this.index) * 31, 31);
        int hashString = unnamed.Helpers.hashString(this.sha256, hashLong, 31);
        int hashLong2 = unnamed.Helpers.hashLong(this.granule, hashString, 31);
        Integer num = this.bitrate;
        // A null bitrate adds 0 to the hash.
        return hashLong2 + (num != null ? num.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Marker(n=" + this.index + ", bytes=" + this.bytes + ", sha256=" + this.sha256 + ", granule=" + this.granule + ", bitrate=" + this.bitrate + ")";
    }
}
