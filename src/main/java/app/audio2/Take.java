/*
 * Holds a start time and a gap, with value equality over both fields, so equal takes always share
 * a hash code.
 */
package app.audio2;

public final class Take {
    public final int gapMs;
    public final long startMs;

    public Take(long j, int i) {
        this.startMs = j;
        this.gapMs = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Take)) {
            return false;
        }
        Take take = (Take) obj;
        return this.startMs == take.startMs && this.gapMs == take.gapMs;
    }

    @Override
    public final int hashCode() {
        // Adds 31 times the start's hash to the gap's hash.
        return Integer.hashCode(this.gapMs) + (Long.hashCode(this.startMs) * 31);
    }

    @Override
    public final String toString() {
        return "Take(startMs=" + this.startMs + ", gapMs=" + this.gapMs + ")";
    }
}
