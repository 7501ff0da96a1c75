package app.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Aggregate outcomes for one (backend, revision, context, build) bucket. */
public final class PromoStats {
    /**
     * Counters are not bounded here; reports pass them through clampCount.
     */
    public int attempts;
    public int promoted;
    /**
     * Values must be Integer, because ReportFormat.nonZeroCounts casts them. Keys outside the
     * report's name lists are never reported.
     */
    public final LinkedHashMap failedAt = new LinkedHashMap<String, Object>();
    public final LinkedHashMap reasons = new LinkedHashMap<String, Object>();
    public final LinkedHashMap compileMs = new LinkedHashMap<String, Object>();
    public final LinkedHashMap speedup = new LinkedHashMap<String, Object>();
    public int failovers;
    public final LinkedHashMap failoverCauses = new LinkedHashMap<String, Object>();
    public final LinkedHashMap failoverStallMs = new LinkedHashMap<String, Object>();
    public int demoted;
    public int blankConfirmedOk;
    // Raw (accelerator ms, cpu ms) pairs, not a histogram.
    public final ArrayList slowerThanCpu = new ArrayList<>();
}
