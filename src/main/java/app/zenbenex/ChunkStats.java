/*
 * Immutable timing record for one chunk: its index, the milliseconds spent computing it, the
 * milliseconds of audio it covers, and the backend that ran it, with value equality over all four.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;

public final class ChunkStats {
    public final double audioMs;
    public final Backend backend;
    public final double computeMs;
    public final int index;

    public ChunkStats(int index, double computeMs, double audioMs, Backend backend) {
        Intrinsics.checkNotNullParameter(backend, "backend");
        this.index = index;
        this.computeMs = computeMs;
        this.audioMs = audioMs;
        this.backend = backend;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChunkStats)) {
            return false;
        }
        ChunkStats chunkStats = (ChunkStats) obj;
        // Doubles are matched with Double.compare, so two NaN timings count as equal while 0.0 and
        // -0.0 do not; the backend is compared by reference.
        return this.index == chunkStats.index && Double.compare(this.computeMs, chunkStats.computeMs) == 0 && Double.compare(this.audioMs, chunkStats.audioMs) == 0 && this.backend == chunkStats.backend;
    }

    public final int hashCode() {
        // Combines the same four fields that equals checks, so equal records hash alike.
        return this.backend.hashCode() + ((Double.hashCode(this.audioMs) + ((Double.hashCode(this.computeMs) + (Integer.hashCode(this.index) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "ChunkStats(index=" + this.index + ", computeMs=" + this.computeMs + ", audioMs=" + this.audioMs + ", backend=" + this.backend + ")";
    }
}
