/*
 * Turns one PromoKey and its PromoStats into an ordered map ready for serialization, and reads
 * nested count maps back from parsed data. Scalar counts appear when they are positive or when
 * isFinal is set. Each named counter map keeps only the names with a positive count, in the order
 * of the fixed name lists, and is left out when none remain. Every count passes through
 * clampCount, and the last eight slower-than-cpu pairs are clamped and rounded.
 */
package app.cloud;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ReportFormat {
    /**
     * These lists fix the key order in the report; counts stored under any other name are never
     * written.
     */
    public static final List<String> stageNames = kotlin.collections.CollectionsKt.listOf(new String[]{"download", "compile", "warmup", "golden"});
    public static final List<String> reasonNames = kotlin.collections.CollectionsKt.listOf(new String[]{"network", "storage", "verify", "compile_error", "compile_timeout", "load_error", "crash", "hang", "non_finite", "golden_mismatch", "cpu_mismatch", "failover", "denylist", "other", "slower_than_cpu", "firmware", "dispatch"});
    public static final List<String> failoverCauseNames = kotlin.collections.CollectionsKt.listOf(new String[]{"exception", "non_finite", "out_of_range", "blank", "deadline"});

    // Copies the entries of the nested map under str into linkedHashMap as ints.
    public static void getByKey(Map map, String str, LinkedHashMap linkedHashMap) {
        Object value = map.get(str);
        // A missing key, or a value that is not a Map, copies nothing and leaves linkedHashMap
        // unchanged.
        Map map2 = value instanceof Map ? (Map) value : null;
        if (map2 == null) return;
        // Keys are cast to String, and any value that toInt cannot read becomes 0.
        for (Map.Entry entry : (Set<Map.Entry>) map2.entrySet()) linkedHashMap.put((String) entry.getKey(), toInt(entry.getValue()));
    }

    public static int toInt(Object value) {
        Double d = value instanceof Double ? (Double) value : null;
        // Only Double is read; an Integer or Long gives 0. The cast truncates toward zero, so 3.9
        // becomes 3 and -2.7 becomes -2, NaN gives 0 and out-of-range values saturate.
        return d != null ? (int) d.doubleValue() : 0;
    }

    public static LinkedHashMap buildPromoReport(PromoKey k, PromoStats c, boolean isFinal) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(k, "k");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
        List slowerThanCpu = c.slowerThanCpu;

        Map body = new LinkedHashMap();
        body.put("backend", k.backend);
        body.put("revision", k.revision);
        // An empty build string leaves the build key out.
        if (k.build.length() > 0) body.put("build", k.build);
        body.put("context", k.context);
        // isFinal forces the scalar counts to appear even when they are zero.
        if (c.attempts > 0 || isFinal) body.put("attempts", Integer.valueOf(clampCount(c.attempts)));
        if (c.promoted > 0 || isFinal) body.put("promoted", Integer.valueOf(clampCount(c.promoted)));
        // nonZeroCounts returns null when no stage has a positive count, so failed_at is then
        // omitted.
        LinkedHashMap failedAt = nonZeroCounts(c.failedAt, stageNames);
        if (failedAt != null) body.put("failed_at", failedAt);
        LinkedHashMap reasons = nonZeroCounts(c.reasons, reasonNames);
        if (reasons != null) body.put("reasons", reasons);
        LinkedHashMap compileMs = nonZeroCounts(c.compileMs, HistogramBuckets.durationBuckets);
        if (compileMs != null) body.put("compile_ms", compileMs);
        LinkedHashMap speedup = nonZeroCounts(c.speedup, HistogramBuckets.confidenceBuckets);
        if (speedup != null) body.put("speedup", speedup);
        if (c.failovers > 0 || isFinal) body.put("failovers", Integer.valueOf(clampCount(c.failovers)));
        LinkedHashMap failoverCauses = nonZeroCounts(c.failoverCauses, failoverCauseNames);
        if (failoverCauses != null) body.put("failover_causes", failoverCauses);
        LinkedHashMap failoverStall = nonZeroCounts(c.failoverStallMs, HistogramBuckets.countBuckets);
        if (failoverStall != null) body.put("failover_stall_ms", failoverStall);
        if (c.demoted > 0 || isFinal) body.put("demoted", Integer.valueOf(clampCount(c.demoted)));
        if (c.blankConfirmedOk > 0 || isFinal) body.put("blank_confirmed_ok", Integer.valueOf(clampCount(c.blankConfirmedOk)));
        if (!slowerThanCpu.isEmpty()) {
            // Latencies of the last 8 entries are clamped to [0, 10 min] and rounded to 0.1 ms.
            Iterable takeLast = kotlin.collections.CollectionsKt.takeLast(slowerThanCpu, 8);
            ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(takeLast, 10));
            Iterator it = takeLast.iterator();
            while (it.hasNext()) {
                kotlin.Pair pair2 = (kotlin.Pair) it.next();
                double doubleValue = ((Number) pair2.getFirst()).doubleValue();
                double doubleValue2 = ((Number) pair2.getSecond()).doubleValue();
                Double valueOf = kotlin.ranges.RangesKt.coerceIn(doubleValue, 0.0d, 600000.0d);
                // Example: 12.345 ms becomes Math.round(123.45) = 123, then 12.3; -4 becomes 0.0,
                // and 700000 becomes 600000.0.
                kotlin.Pair pair = new kotlin.Pair("accelerator_ms", Double.valueOf(((double) Math.round(valueOf * ((double) 10))) / 10.0d));
                Double valueOf2 = kotlin.ranges.RangesKt.coerceIn(doubleValue2, 0.0d, 600000.0d);
                arrayList.add(kotlin.collections.MapsKt.linkedMapOf(pair, new kotlin.Pair("cpu_ms", Double.valueOf(((double) Math.round(valueOf2 * ((double) 10))) / 10.0d))));
            }
            body.put("slower_than_cpu", arrayList);
        }
        return (LinkedHashMap) body;
    }

    public static int clampCount(int x) {
        // Example: -5 becomes 0, and 12000000 becomes 10000000.
        return kotlin.ranges.RangesKt.coerceIn(x, 0, 10000000);
    }

    public static LinkedHashMap nonZeroCounts(LinkedHashMap m, List names) {
        ArrayList destination = new ArrayList();
        for (Object next : names) {
            // Values must be Integer or absent; an absent name counts as 0 and is skipped.
            Integer num = (Integer) m.get(next);
            if ((num != null ? num.intValue() : 0) > 0) {
                destination.add(next);
            }
        }
        Iterable iterable = (List) destination;
        int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
        // Sized from the number of kept names, with at least 16 slots.
        Map linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object next2 : iterable) {
            Object obj = m.get(next2);
            // Cannot fail, because only names whose value was above 0 reach this loop.
            kotlin.jvm.internal.Intrinsics.checkNotNull(obj);
            linkedHashMap.put(next2, Integer.valueOf(clampCount(((Number) obj).intValue())));
        }
        // An empty result becomes null so that callers can drop the key.
        Map linkedHashMap2 = !linkedHashMap.isEmpty() ? linkedHashMap : null;
        if (linkedHashMap2 != null) {
            return (LinkedHashMap) linkedHashMap2;
        }
        return null;
    }
}
