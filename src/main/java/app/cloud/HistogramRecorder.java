package app.cloud;

/** Bandwidth histogram closure. */
public final class HistogramRecorder extends gd.k implements fd.c_2 {
    public final long bytes;
    public final long nanos;

    public HistogramRecorder(long bytes, long nanos) {
        this.bytes = bytes;
        this.nanos = nanos;
        super(1);
    }

    @Override
    public final Object a(Object obj) {
        Counters entry = (Counters) obj;
        gd.j_2.e(entry, "c");
        long size = this.bytes;
        // Non-positive sizes are ignored. Any positive size adds to bytes, but only transfers of
        // at least 262144 bytes are bucketed.
        if (size > 0L) {
            entry.bytes += size;
            if (size >= 262144L) {
                int[] buckets = entry.sizeBuckets;
                // This is bytes per millisecond, with nanos floored at 1. For example, 262144
                // bytes in 2000000 ns gives 131072.
                double rate = size * 1E06 / Math.max(this.nanos, 1L);
                long[] bounds = ReportCodec.sizeBucketsBytes;
                // First bucket whose bound exceeds the rate; bucket 9 takes the rest.
                int i = 0;
                while (i < 9 && !(rate < bounds[i])) {
                    i++;
                }
                buckets[i]++;
            }
        }

        return rc.u_2.a;
    }
}
