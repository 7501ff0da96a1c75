/*
 * Value type pairing a duration in ms with a completed flag, with equality and hashing over both
 * fields.
 */
package app.audio2;

public final class SegmentEnd {
    public final boolean completed;
    public final int durationMs;

    public SegmentEnd(int i, boolean z) {
        this.durationMs = i;
        this.completed = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SegmentEnd)) {
            return false;
        }
        SegmentEnd segmentEnd = (SegmentEnd) obj;
        return this.durationMs == segmentEnd.durationMs && this.completed == segmentEnd.completed;
    }

    @Override
    public final int hashCode() {
        // Adds 31 times the duration's hash to the flag's hash, so (10, true) gives 310 + 1231 =
        // 1541.
        return Boolean.hashCode(this.completed) + (Integer.hashCode(this.durationMs) * 31);
    }

    @Override
    public final String toString() {
        return "End(durationMs=" + this.durationMs + ", completed=" + this.completed + ")";
    }
}
