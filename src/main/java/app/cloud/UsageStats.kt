package app.cloud

/**
 * One cohort's day: sessions (requests), minutes of use (avgCost), chunks (errors), aborted
 * sessions (retries), fallbacks by cause (byHost), self-test pass/fail (cacheHits/cacheMisses),
 * latency, real-time-factor, cold-start and model-load histograms (byStatus, byRoute, byRegion,
 * byAgent), thermal transitions and throttled sessions (timeouts/throttles), margin and confidence
 * histograms (byError, byKind), takes (pending), token counts (byLabel) and the audio, speech and
 * silence milliseconds and compute microseconds (bytesIn, bytesOut, totalNanos, maxNanos).
 */
class UsageStats {
    @JvmField var requests = 0
    @JvmField var avgCost = 0.0
    @JvmField var errors = 0
    @JvmField var retries = 0
    @JvmField val byHost = LinkedHashMap<String, Int>()
    @JvmField var cacheHits = 0
    @JvmField var cacheMisses = 0
    @JvmField val byStatus = LinkedHashMap<String, Int>()
    @JvmField val byRoute = LinkedHashMap<String, Int>()
    @JvmField val byRegion = LinkedHashMap<String, Int>()
    @JvmField val byAgent = LinkedHashMap<String, Int>()
    @JvmField var timeouts = 0
    @JvmField var throttles = 0
    @JvmField val byError = LinkedHashMap<String, Int>()
    @JvmField val byKind = LinkedHashMap<String, Int>()
    @JvmField var pending = 0
    @JvmField val byLabel = LinkedHashMap<String, Int>()
    @JvmField var bytesIn = 0L
    @JvmField var bytesOut = 0L
    @JvmField var totalNanos = 0L
    @JvmField var maxNanos = 0L
    /** Set when a session opened and its first latency is still to be recorded as cold start. */
    @JvmField var dirty = false
    /** Whether this cohort's day went out in a sealed report. */
    @JvmField var reported: Boolean? = null

    /** Adds o's counts, sums and histograms to these. */
    fun merge(o: UsageStats) {
        requests += o.requests; avgCost += o.avgCost; errors += o.errors; retries += o.retries
        cacheHits += o.cacheHits; cacheMisses += o.cacheMisses; timeouts += o.timeouts; throttles += o.throttles
        pending += o.pending; bytesIn += o.bytesIn; bytesOut += o.bytesOut; totalNanos += o.totalNanos; maxNanos += o.maxNanos
        for ((mine, theirs) in listOf(byHost to o.byHost, byStatus to o.byStatus, byRoute to o.byRoute, byRegion to o.byRegion,
                byAgent to o.byAgent, byError to o.byError, byKind to o.byKind, byLabel to o.byLabel)) {
            for ((k, v) in theirs) mine[k] = (mine[k] ?: 0) + v
        }
    }
}
