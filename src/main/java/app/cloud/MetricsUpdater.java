/*
 * A function applied to a Page that records one sample (latencyMs, cpuMs) for the store's current
 * cohort. It bumps the error count and buckets the latency and the latency/cpu ratio, then does
 * the same for the store-wide counters before asking the store to flush. Nothing happens while the
 * store's listener is null.
 */
package app.cloud;

public final class MetricsUpdater extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final DailyStore state;
    public final double latencyMs;
    public final double cpuMs;

    public MetricsUpdater(DailyStore state, double d, double d2) {
        super(1);
        this.state = state;
        this.latencyMs = d;
        this.cpuMs = d2;
    }

    @Override
    public Object invoke(Object p0) {
        Page aggregates = (Page) p0;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(aggregates, "a");

        DailyStore store = this.state;
        CohortKey temp = store.listener;

        if (temp != null) {
            UsageStats high = aggregates.statsFor(temp);
            high.errors++;

            HistogramBuckets.recordBucketed(high.byStatus, latencyMs,
                new double[]{5.0, 10.0, 20.0, 40.0, 80.0, 160.0, 320.0},
                HistogramBuckets.sizeBuckets);

            // The ratio is skipped when cpuMs is zero or negative, which avoids dividing by zero;
            // with latencyMs 30 and cpuMs 60 it records 0.5.
            if (cpuMs > 0.0) {
                HistogramBuckets.recordBucketed(high.byRoute, latencyMs / cpuMs,
                    new double[]{0.1, 0.25, 0.5, 1.0},
                    HistogramBuckets.ratioBuckets);
            }
            store.counters.errors++;
            HistogramBuckets.recordBucketed(store.counters.byStatus, latencyMs,
                new double[]{5.0, 10.0, 20.0, 40.0, 80.0, 160.0, 320.0},
                HistogramBuckets.sizeBuckets);

            if (cpuMs > 0.0) {
                HistogramBuckets.recordBucketed(store.counters.byRoute, latencyMs / cpuMs,
                    new double[]{0.1, 0.25, 0.5, 1.0},
                    HistogramBuckets.ratioBuckets);
            }
            // byRegion latency is recorded only when the cohort entry is dirty and the store is
            // ready. Ready is then cleared, so later samples skip this step until something sets
            // it again, while dirty is cleared on every sample.
            if (high.dirty && store.ready) {
                HistogramBuckets.recordLatency(high.byRegion, latencyMs);
                HistogramBuckets.recordLatency(store.counters.byRegion, latencyMs);
                store.ready = false;
            }
            high.dirty = false;
            DailyStore.flushIfDue(store, false);
        }
        return kotlin.Unit.INSTANCE;
    }
}
