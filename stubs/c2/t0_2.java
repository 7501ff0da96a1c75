// Stand-in for media3's DefaultAnalyticsCollector queue-update lambda (ExoPlayerImpl's updateMediaPeriodQueueInfo
// posts it), under the name its callers use: c = the analytics collector (d2.g_2).
package c2;

public class t0_2 {
    public final d2.g_2 c;

    public t0_2(d2.g_2 collector) {
        this.c = collector;
    }
}
