package app.zenbenex;

import java.util.Map;

/**
 * One golden_raw_tolerance record of a manifest: the tolerances of each head (keys match KEY_PATTERN)
 * and the optional attribution p_mean.
 */
public final class ConfigRecord {
    public static final kotlin.text.Regex KEY_PATTERN = new kotlin.text.Regex("^[a-z][a-z0-9_]{0,31}$");

    public final Map<String, HeadTolerance> metrics;
    public final Double pMean;

    public ConfigRecord(Map<String, HeadTolerance> metrics, Double pMean) {
        this.metrics = metrics;
        this.pMean = pMean;
    }

    // Model.kt reads the per-head tolerances as byHead.
    public final Map<String, HeadTolerance> getByHead() { return metrics; }
}
