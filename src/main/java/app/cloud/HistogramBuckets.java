/*
 * Static helpers that count values into named buckets held in a map the caller supplies. Each
 * label list pairs with a limits array one element shorter: recordBucketed walks the limits in
 * order and counts the value under the label at the same index, and the last label catches
 * everything above the final limit. recordLatency shows the pairing, with five limits for six
 * latency labels.
 */
package app.cloud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Fixed bucket labels for histograms. */
public abstract class HistogramBuckets {
    public static final List<String> sizeBuckets = kotlin.collections.CollectionsKt.listOf(new String[]{"le_5", "le_10", "le_20", "le_40", "le_80", "le_160", "le_320", "gt_320"});
    public static final List<String> ratioBuckets = kotlin.collections.CollectionsKt.listOf(new String[]{"le_0_1", "le_0_25", "le_0_5", "le_1", "gt_1"});
    public static final List<String> latencyBuckets = kotlin.collections.CollectionsKt.listOf(new String[]{"le_250", "le_500", "le_1000", "le_2000", "le_4000", "gt_4000"});
    public static final List<String> throughputBuckets = kotlin.collections.CollectionsKt.listOf(new String[]{"le_0_5", "le_1", "le_2", "le_4", "le_8", "gt_8"});
    public static final List<String> scoreBuckets = kotlin.collections.CollectionsKt.listOf(new String[]{"le_0_5", "le_0_7", "le_0_8", "le_0_9", "le_0_95", "gt_0_95"});
    public static final List<String> durationBuckets = kotlin.collections.CollectionsKt.listOf(new String[]{"le_1000", "le_5000", "le_15000", "le_30000", "le_60000", "le_120000", "gt_120000"});
    public static final List<String> confidenceBuckets = kotlin.collections.CollectionsKt.listOf(new String[]{"lt_0_5", "lt_1", "le_1_5", "le_2", "le_3", "le_5", "gt_5"});
    public static final List<String> countBuckets = kotlin.collections.CollectionsKt.listOf(new String[]{"le_50", "le_100", "le_200", "le_300", "le_500", "le_1000", "gt_1000"});

    public static void increment(String key, Map map) {
        Integer currentCount = (Integer) map.get(key);
        // A missing label starts at zero, so the first count stores 1.
        map.put(key, (currentCount == null ? 0 : currentCount) + 1);
    }

    /** Counts the value in the first bucket whose limit it does not exceed, else in the last one. */
    public static void recordBucketed(Map map, double value, double[] limits, List labels) {
        // Infinite and NaN values are not counted at all; NaN would otherwise fail every
        // comparison and land in the last bucket.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return;
        }
        int length = limits.length;
        for (int i = 0; i < length; i++) {
            // Limits are inclusive upper bounds: with the latency limits, 500.0 counts as le_500,
            // 500.1 as le_1000, and 4000.1 falls through to gt_4000.
            if (value <= limits[i]) {
                increment((String) labels.get(i), map);
                return;
            }
        }
        increment((String) kotlin.collections.CollectionsKt.last(labels), map);
    }

    public static void recordLatency(LinkedHashMap h, double ms) {
        recordBucketed(h, ms, new double[]{250.0, 500.0, 1000.0, 2000.0, 4000.0}, latencyBuckets);
    }
}
