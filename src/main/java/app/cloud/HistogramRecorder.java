/*
 * Adds a transfer's byte count to a CacheEntry and, for large transfers, increments one of ten
 * throughput buckets in entry.kbps.
 */
package app.cloud;

/** Bandwidth histogram closure. */
public final class HistogramRecorder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final long bytes;
    public final long nanos;

    public HistogramRecorder(long bytes, long nanos) {
        super(1);
        this.bytes = bytes;
        this.nanos = nanos;
    }

    @Override
    public final Object invoke(Object obj) {
        CacheEntry entry = (CacheEntry) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "c");
        long size = this.bytes;
        // Zero or negative sizes change nothing; sizes below 262144 bytes add to bytes but skip
        // the histogram.
        if (size > 0L) {
            entry.bytes += size;
            if (size >= 262144L) {
                int[] buckets = entry.kbps;
                // Gives bytes per millisecond, with the divisor held at 1 or more so a zero
                // duration cannot divide by zero: 1048576 bytes in 500000000 ns gives 2097.152.
                double rate = size * 1E06 / Math.max(this.nanos, 1L);
                long[] bounds = ReportCodec.BUCKETS;
                // First bucket whose bound exceeds the rate; bucket 9 takes the rest.
                int i = 0;
                while (i < 9 && !(rate < bounds[i])) {
                    i++;
                }
                buckets[i]++;
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
