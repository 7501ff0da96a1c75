package app.cloud

/**
 * One day of telemetry as it is kept on disk until sealed: cohort stats, surah coverage, model
 * downloads, reading ("m40") stats, model hosts, launch/ayah/word counts, rule checks and flags,
 * share answers and backend promotions. toJsonObject is the form parseDayReport reads back.
 */
class Page {
    @JvmField val cohorts = LinkedHashMap<CohortKey, UsageStats>()
    @JvmField val ruleChecks = LinkedHashMap<String, Int>()
    @JvmField val ruleFlags = LinkedHashMap<String, Int>()
    /** Ayahs read per surah, indexed 1..114. */
    @JvmField val surahAyahs = IntArray(115)
    @JvmField val downloads = LinkedHashMap<DownloadKey, Broken>()
    @JvmField val reading = ReadingStats()
    @JvmField val hosts = LinkedHashMap<String, CacheEntry>()
    /** Model hosts seen this day, at most 8 with evidence kept. */
    @JvmField val dayHosts = LinkedHashSet<String>()
    @JvmField val dayRules = LinkedHashSet<String>()
    @JvmField val promotions = LinkedHashMap<PromoKey, PromoStats>()
    @JvmField var launches = 0
    @JvmField var closeCount = 0
    @JvmField var ayahs = 0
    @JvmField var words = 0
    @JvmField var shareAsked = 0
    @JvmField var shareYes = 0
    @JvmField var shareNo = 0

    fun statsFor(k: CohortKey): UsageStats = cohorts.getOrPut(k) { UsageStats() }

    fun toJsonObject(): LinkedHashMap<String, Any?> {
        val m = linkedMapOf<String, Any?>()
        m["cohorts"] = cohorts.map { (k, c) -> revisionSummary(k, c, true) }
        m["coverage"] = surahAyahs.withIndex().filter { it.index in 1..114 && it.value != 0 }.associate { it.index.toString() to it.value }
        m["downloads"] = downloads.map { (k, t) ->
            linkedMapOf<String, Any?>("revision" to k.revision, "build" to k.build, "profile" to k.profile, "bytes" to t.bytes,
                "success" to t.success, "failed" to t.failed, "resumed" to t.resumed, "failure_reasons" to LinkedHashMap(t.reasons))
        }
        m["launches"] = launches
        m["ayahs"] = ayahs
        m["words"] = words
        m["rule_checks"] = LinkedHashMap(ruleChecks)
        m["rule_flags"] = LinkedHashMap(ruleFlags)
        m["share"] = linkedMapOf("asked" to shareAsked, "yes" to shareYes, "no" to shareNo)
        m["promotions"] = promotions.map { (k, s) -> ReportFormat.buildPromoReport(k, s, true) }
        m["day_rules"] = dayRules.toList()
        m["m40"] = reading.toJsonObject()
        m["hosts"] = hosts.map { (host, r) ->
            linkedMapOf<String, Any?>("host" to host, "files" to r.files, "bytes" to r.bytes, "requests" to r.requests,
                "unreachable" to r.unreachable, "ttfb_ms" to r.ttfbMs.toList(), "kbps" to r.kbps.toList())
        }
        m["day_hosts"] = dayHosts.toList()
        return m
    }
}
