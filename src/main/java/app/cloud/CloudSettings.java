/*
 * Carries the config's flags as public final fields, each assigned once by the constructor, so a
 * settings object never changes after it is built.
 */
package app.cloud;

import java.util.Map;

import kotlin.text.Regex;

/** The "flags" of the signed config, each already checked, with the defaults where one is missing or bad. */
public final class CloudSettings {
    /** A Google Cloud project number: digits only. */
    public static final Regex ID_PATTERN = new Regex("^[0-9]{1,20}$");

    public final boolean telemetryEnabled;
    public final boolean issuesEnabled;
    /**
     * Boxed, so null is a value distinct from true and false, unlike the primitive flags around
     * it.
     */
    public final Boolean sharingEnabled;
    public final Map uploadTrust;
    public final Map cappedLimits;
    public final int shareJoinMs;
    /**
     * Boxed like sharingEnabled and accelMinSpeedup, so it may hold null.
     */
    public final Long projectNumber;
    public final boolean recited;
    public final boolean recitedTwins;
    public final Map metrics;
    public final boolean shareFlac;
    public final Double accelMinSpeedup;

    /**
     * Several neighbouring parameters share a type (the booleans, the maps), so a caller that
     * swaps two still compiles; keep the argument order in step with the field order.
     */
    public CloudSettings(boolean telemetryEnabled, boolean issuesEnabled, Boolean sharingEnabled, Map uploadTrust, Map cappedLimits, int shareJoinMs,
            Long projectNumber, boolean recited, boolean recitedTwins, Map metrics, boolean shareFlac, Double accelMinSpeedup) {
        this.telemetryEnabled = telemetryEnabled;
        this.issuesEnabled = issuesEnabled;
        this.sharingEnabled = sharingEnabled;
        this.uploadTrust = uploadTrust;
        this.cappedLimits = cappedLimits;
        this.shareJoinMs = shareJoinMs;
        this.projectNumber = projectNumber;
        this.recited = recited;
        this.recitedTwins = recitedTwins;
        this.metrics = metrics;
        this.shareFlac = shareFlac;
        this.accelMinSpeedup = accelMinSpeedup;
    }
}
