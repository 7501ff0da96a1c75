/*
 * Wraps a parsed config map and reads typed values from it defensively. Wrong types, and values
 * failing the shown range or pattern checks, become defaults or null rather than exceptions. The
 * constructor turns the "flags" object into a CloudSettings once. The getters re-read
 * "sdk_latest", "recommended", "pin" and "flags.min_sdk" from raw on each call. matchesPattern is
 * a standalone helper for matching with a trailing-star wildcard.
 */
package app.cloud;

import app.support2.SupportUtils;
import app.zenbenex.ConfigSnapshot;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class RemoteConfig {
    /**
     * Kept whole so getters and ConfigCache can read keys that are not copied into settings, such
     * as expires_at.
     */
    public final Map raw;
    public final CloudSettings settings;
    /**
     * Matches exactly 32 lowercase hexadecimal characters.
     */
    public static final kotlin.text.Regex md5Pattern = new kotlin.text.Regex("^[0-9a-f]{32}$");

    // Reads the "flags" object into settings; missing or malformed values fall back to defaults.
    public RemoteConfig(Map map, byte[] body) {
        this.raw = map;
        kotlin.text.Regex idPattern = CloudSettings.ID_PATTERN;
        Object flagsValue = map.get("flags");
        Map flags;
        if (flagsValue instanceof Map) {
            flags = (Map) flagsValue;
        } else {
            flags = null;
        }
        Map emptyMap = kotlin.collections.MapsKt.emptyMap();
        CloudSettings settings;
        if (flags == null) {
            // When flags is missing or not a map: analytics, issues, recited and recited_twins are
            // true; contributions, project number and min speedup are null; all maps are empty;
            // share join is 3000 ms; FLAC sharing is off.
            settings = new CloudSettings(true, true, null, emptyMap, emptyMap, 3000, null, true, true, emptyMap, false, null);
        } else {
            Object uploadTrustValue = flags.get("upload_trust");
            Map uploadTrust;
            if (uploadTrustValue instanceof Map) {
                uploadTrust = (Map) uploadTrustValue;
            } else {
                uploadTrust = null;
            }
            Map validLevels;
            if (uploadTrust == null) {
                validLevels = emptyMap;
            } else {
                ArrayList levelPairs = new ArrayList();
                // Only entries whose value is "off", "capped" or "attested" are kept; all others
                // are dropped rather than given a default. For example,
                // {"a":"capped","b":"full","c":1} becomes {"a":"capped"}.
                for (Map.Entry entry : (Set<Map.Entry>) uploadTrust.entrySet()) {
                    String name = (String) entry.getKey();
                    Object value = entry.getValue();
                    String level;
                    if (value instanceof String) {
                        level = (String) value;
                    } else {
                        level = null;
                    }
                    if (level != null && !kotlin.collections.ArraysKt.toSet(new String[]{"off", "capped", "attested"}).contains(level)) {
                        level = null;
                    }
                    kotlin.Pair pair = level != null ? new kotlin.Pair(name, level) : null;
                    if (pair != null) {
                        levelPairs.add(pair);
                    }
                }
                validLevels = kotlin.collections.MapsKt.toMap(levelPairs);
            }
            Object analyticsValue = flags.get("analytics");
            Boolean analytics = analyticsValue instanceof Boolean ? (Boolean) analyticsValue : null;
            // analytics, issues, recited and recited_twins default to true when absent or not
            // boolean. contributions is left null, so "not set" stays distinct from false.
            boolean analyticsEnabled = analytics != null ? analytics.booleanValue() : true;
            Object issuesValue = flags.get("issues");
            Boolean issues = issuesValue instanceof Boolean ? (Boolean) issuesValue : null;
            boolean issuesEnabled = issues != null ? issues.booleanValue() : true;
            Object contributionsValue = flags.get("contributions");
            Boolean contributions = contributionsValue instanceof Boolean ? (Boolean) contributionsValue : null;
            Object cappedLimitsValue = flags.get("capped_limits");
            // capped_limits is passed through as given; its contents are not checked here.
            Map cappedLimits = cappedLimitsValue instanceof Map ? (Map) cappedLimitsValue : null;
            if (cappedLimits == null) {
                cappedLimits = emptyMap;
            }
            // Only whole numbers from 0 to 60000 are accepted; booleans are not numbers here.
            Object shareJoinValue = flags.get("share_join_ms");
            int shareJoinMs = 3000;
            if (!(shareJoinValue instanceof Boolean) && (shareJoinValue instanceof Number)) {
                double shareJoin = ((Number) shareJoinValue).doubleValue();
                if (shareJoin == Math.rint(shareJoin) && shareJoin >= 0.0d && shareJoin <= 60000.0d) {
                    // For example, 2500.0 gives 2500, while 2500.5, -1 or 70000 all leave the
                    // default of 3000.
                    shareJoinMs = (int) shareJoin;
                }
            }
            Object projectNumberValue = flags.get("play_integrity_project_number");
            String projectNumberText = projectNumberValue instanceof String ? (String) projectNumberValue : null;
            Long projectNumber;
            // The text must match ID_PATTERN before it is parsed. Digits too large for a long
            // still give null from toLongOrNull.
            if (projectNumberText == null || !CloudSettings.ID_PATTERN.matches(projectNumberText)) {
                projectNumber = null;
            } else {
                projectNumber = kotlin.text.StringsKt.toLongOrNull(projectNumberText);
            }
            Object recitedValue = flags.get("recited");
            Boolean recited = recitedValue instanceof Boolean ? (Boolean) recitedValue : null;
            boolean recitedEnabled = recited != null ? recited.booleanValue() : true;
            Object recitedTwinsValue = flags.get("recited_twins");
            Boolean recitedTwins = recitedTwinsValue instanceof Boolean ? (Boolean) recitedTwinsValue : null;
            boolean recitedTwinsEnabled = recitedTwins != null ? recitedTwins.booleanValue() : true;
            Object metricsValue = flags.get("metrics");
            Map metrics;
            if (metricsValue instanceof Map) {
                metrics = (Map) metricsValue;
            } else {
                metrics = null;
            }
            Map metricFlags;
            if (metrics == null) {
                metricFlags = emptyMap;
            } else {
                ArrayList metricPairs = new ArrayList();
                for (Map.Entry entry : (Set<Map.Entry>) metrics.entrySet()) {
                    String name = (String) entry.getKey();
                    Object value = entry.getValue();
                    Boolean enabled = null;
                    // Metric flags keep only boolean values; entries with any other type are
                    // skipped.
                    if (value instanceof Boolean) {
                        enabled = (Boolean) value;
                    }
                    kotlin.Pair pair = enabled != null ? new kotlin.Pair(name, enabled) : null;
                    if (pair != null) {
                        metricPairs.add(pair);
                    }
                }
                metricFlags = kotlin.collections.MapsKt.toMap(metricPairs);
            }
            // This is true only for an actual Boolean true; a string "true" or a number gives
            // false.
            boolean shareFlac = kotlin.jvm.internal.Intrinsics.areEqual(flags.get("share_flac"), Boolean.TRUE);
            Object minSpeedupValue = flags.get("accel_min_speedup");
            Number minSpeedupNumber = minSpeedupValue instanceof Number ? (Number) minSpeedupValue : null;
            Double minSpeedup;
            if (minSpeedupNumber != null) {
                // Any numeric value is accepted as a Double; no range is checked.
                minSpeedup = Double.valueOf(minSpeedupNumber.doubleValue());
            } else {
                minSpeedup = null;
            }
            // The arguments are positional and follow the same order as the default constructor
            // call above.
            settings = new CloudSettings(analyticsEnabled, issuesEnabled, contributions, validLevels, cappedLimits, shareJoinMs, projectNumber, recitedEnabled, recitedTwinsEnabled, metricFlags, shareFlac, minSpeedup);
        }
        this.settings = settings;
    }

    public final SdkLatest getSdkLatest() {
        kotlin.text.Regex versionPattern = SdkLatest.VERSION_PATTERN;
        Object sdkLatestValue = this.raw.get("sdk_latest");
        SdkLatest sdkLatest = null;
        Map map;
        if (sdkLatestValue instanceof Map) {
            map = (Map) sdkLatestValue;
        } else {
            map = null;
        }
        if (map != null) {
            Object versionValue = map.get("version");
            String version = versionValue instanceof String ? (String) versionValue : null;
            if (version != null && !SdkLatest.VERSION_PATTERN.matches(version)) {
                version = null;
            }
            if (version != null) {
                Object severityValue = map.get("severity");
                String severity = severityValue instanceof String ? (String) severityValue : null;
                if (severity != null) {
                    Pattern pattern = Pattern.compile("^[A-Za-z_-]{1,32}$");
                    if (!pattern.matcher(severity).matches()) {
                        severity = null;
                    }
                    if (severity != null) {
                        Object urlValue = map.get("url");
                        String url = urlValue instanceof String ? (String) urlValue : null;
                        if (url != null) {
                            if (url.length() <= 512) {
                                Pattern urlPattern = Pattern.compile("^https://\\S+$");
                                if (!urlPattern.matcher(url).matches()) {
                                    url = null;
                                }
                            } else {
                                url = null;
                            }
                            if (url != null) {
                                sdkLatest = new SdkLatest(version, severity, url);
                            }
                        }
                    }
                }
            }
        }
        return sdkLatest;
    }

    /**
     * recommended.version is returned only when it is a string that SupportUtils.isValidVersion
     * accepts; otherwise the result is null.
     */
    public final String getRecommendedVersion() {
        Map recommended = getRecommended();
        if (recommended != null) {
            Object next = recommended.get("version");
            if (!(next instanceof String)) {
                next = null;
            }
            String str = (String) next;
            if (str != null) {
                List platforms = ConfigSnapshot.PLATFORMS;
                if (SupportUtils.isValidVersion(str)) {
                    return str;
                }
            }
        }
        return null;
    }

    /**
     * Returns the raw "recommended" map without checking its contents, or null when the value is
     * not a map.
     */
    public final Map getRecommended() {
        Object recommendedValue = this.raw.get("recommended");
        if (recommendedValue instanceof Map) {
            return (Map) recommendedValue;
        }
        return null;
    }

    public final String getUnavailablePinVersion() {
        Map map;
        Object pinValue = this.raw.get("pin");
        if (pinValue instanceof Map) {
            map = (Map) pinValue;
        } else {
            map = null;
        }
        // The version is returned only when status is exactly "unavailable". Unlike the other
        // getters, it is not checked with isValidVersion.
        if (map != null && kotlin.jvm.internal.Intrinsics.areEqual(map.get("status"), "unavailable")) {
            Object versionValue = map.get("version");
            if (versionValue instanceof String) {
                return (String) versionValue;
            }
            return null;
        }
        return null;
    }

    /**
     * This reads flags.min_sdk from raw on each call rather than from settings. It returns the
     * string only when isValidVersion accepts it.
     */
    public final String getMinSdk() {
        Map map;
        Object next;
        Object flagsValue = this.raw.get("flags");
        if (flagsValue instanceof Map) {
            map = (Map) flagsValue;
        } else {
            map = null;
        }
        if (map != null) {
            next = map.get("min_sdk");
        } else {
            next = null;
        }
        if (!(next instanceof String)) {
            next = null;
        }
        String str = (String) next;
        if (str == null) {
            return null;
        }
        List platforms = ConfigSnapshot.PLATFORMS;
        if (!SupportUtils.isValidVersion(str)) {
            return null;
        }
        return str;
    }

    // A missing pattern or "*" matches everything; a trailing "*" matches by prefix.
    public static final boolean matchesPattern(Object obj, String str) {
        String pattern;
        if (obj instanceof String) {
            pattern = (String) obj;
        } else {
            pattern = null;
        }
        if (pattern == null || pattern.equals("*")) {
            return true;
        }
        if (kotlin.text.StringsKt.endsWith(pattern, "*", false)) {
            return kotlin.text.StringsKt.startsWith(str, kotlin.text.StringsKt.dropLast(pattern, 1), false);
        }
        return pattern.equals(str);
    }
}
