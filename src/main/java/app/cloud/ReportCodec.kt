/*
 * Encodes a day of usage telemetry into size-capped JSON bytes, decodes a stored day back into a
 * Page, and provides the validation and parsing helpers around that traffic. buildDayReport reads
 * a Page and TelemetryContext, folds overflow cohorts and downloads, clamps every count, and adds
 * optional reading groups only when the metric predicate allows them. parseDayReport goes the
 * other way, from an already parsed JSON map. Its number readers expect JSON numbers to arrive as
 * Double, as their casts show. The remaining functions verify an Ed25519-signed config body, read
 * token responses and their claims, bound an HTTP connect to 5 seconds, and sanitize ids, labels,
 * versions and metric names.
 */
@file:JvmName("ReportCodec")

package app.cloud

import app.support2.SupportUtils
import util.Helpers
import app.zenbenex.Ed25519Verifier
import app.zenbenex.RecitedReport
import app.tasks.ComparatorLambda
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.util.Base64
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@JvmField
internal val pairTable: Array<Pair<Int, Int>> = arrayOf(
            Pair(1, 1), Pair(2, 142), Pair(2, 253), Pair(3, 93), Pair(4, 24), Pair(4, 148),
            Pair(5, 82), Pair(6, 111), Pair(7, 88), Pair(8, 41), Pair(9, 93), Pair(11, 6),
            Pair(12, 53), Pair(15, 1), Pair(17, 1), Pair(18, 75), Pair(21, 1), Pair(23, 1),
            Pair(25, 21), Pair(27, 56), Pair(29, 46), Pair(33, 31), Pair(36, 28),
            Pair(39, 32), Pair(41, 47), Pair(46, 1), Pair(51, 31), Pair(58, 1),
            Pair(67, 1), Pair(78, 1),
        )

/**
 * A new MessageDigest is created on each call, so callers on different threads never share digest
 * state.
 */
internal fun sha256(b: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(b)

/**
 * Null becomes empty and spaces become '_'. Only ASCII letters, digits and _ . - are kept, those
 * three marks are trimmed from both ends, and the result is cut to 24 chars. Example: " my device!
 * " becomes "_my_device!_", then "_my_device_", then "my_device".
 */
internal fun sanitizeId(s: String?): String? {
        val cleaned = (s ?: "").replace(' ', '_')
            .filter { it.code < 128 && (it.isLetterOrDigit() || it in "_.-") }
            .trim('_', '.', '-')
            .take(24)
        // DeviceInfo.idPattern makes the final decision, so a cleaned string the pattern rejects
        // yields null rather than a partial id.
        return cleaned.takeIf { DeviceInfo.idPattern.matches(it) }
    }

/**
 * Checks run in a fixed order: key lookup, signature prefix, base64url decode, length and Ed25519
 * verification, then JSON parsing, version and expiry. The body is parsed as JSON only after its
 * signature has verified. Each failure is reported as a ConfigException with its own message.
 */
internal fun verifySignedBody(body: ByteArray, sig: String?, keyId: String?, trustedKeys: List<ByteArray>, nowSec: Long): RemoteConfig {
            // A key id is the lowercase hex of the first 8 bytes of the key's SHA-256, so it is 16
            // hex chars long. A null keyId matches no key and throws.
            val key = trustedKeys.firstOrNull { key -> sha256(key).copyOf(8).hex() == keyId }
                ?: throw ConfigException("unknown key id $keyId")
            // The header must read "ed25519=<base64url>". Any other scheme, or a null header, ends
            // in the same "no ed25519 signature" error.
            val value = sig?.let { if (it.startsWith("ed25519=")) it.removePrefix("ed25519=") else null }
                ?: throw ConfigException("no ed25519 signature")
            val signature = try {
                // base64UrlDecode strips trailing '=' first, so padded and unpadded signatures
                // both decode. Characters outside the URL alphabet raise IllegalArgumentException,
                // which is mapped to ConfigException here.
                base64UrlDecode(value)
            } catch (error: IllegalArgumentException) {
                throw ConfigException("signature is not base64url")
            }
            // Ed25519 signatures are exactly 64 bytes, so a wrong length is rejected before the
            // verifier runs.
            if (signature.size != 64 || !Ed25519Verifier.verify(key, body, signature)) {
                throw ConfigException("signature does not verify")
            }
            @Suppress("UNCHECKED_CAST")
            val root = try {
                // A parse error and a JSON value that is not an object both collapse to null and
                // produce the same "not a JSON object" error.
                Helpers.parseJson(body.decodeToString()) as? Map<String, Any?>
            } catch (error: Exception) {
                null
            } ?: throw ConfigException("body is not a JSON object")
            // The comparison is against the Double 1.0, so it passes only when the parser produced
            // a Double for v.
            if (root["v"] != 1.0) throw ConfigException("v is not 1")
            val config = RemoteConfig(root, body)
            // A missing or non-numeric expires_at reads as 0, so it counts as expired for any
            // non-negative nowSec. The bound is inclusive: with expires_at 500 and nowSec 500 the
            // body is already expired.
            if (((root["expires_at"] as? Double)?.toLong() ?: 0L) <= nowSec) {
                throw ConfigException("expired")
            }
            return config
        }

internal fun base64UrlEncode(bs: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bs)

/**
 * Trailing padding is removed before decoding, so both "QQ==" and "QQ" decode to the same single
 * byte.
 */
internal fun base64UrlDecode(s: String): ByteArray = Base64.getUrlDecoder().decode(s.trimEnd('='))

/**
 * Installs holder in CallbackHolder.CURRENT and returns the previous value, so the caller can
 * restore the old state by passing that value back. Passing null removes the entry rather than
 * storing null.
 */
internal fun swapCurrent(holder: CallbackHolder?): CallbackHolder? {
        val previous = CallbackHolder.CURRENT.get()
        if (holder == null) CallbackHolder.CURRENT.remove() else CallbackHolder.CURRENT.set(holder)
        return previous
    }

/**
 * Returns null when the page holds nothing worth sending. Otherwise it returns UTF-8 JSON with
 * every count clamped. The metric predicate gates the optional reading groups: juz, hours,
 * lengths, learner, repeats, health and judged. Cohorts and downloads are folded into copies, so
 * the Page passed in is not modified by the folding.
 */
internal fun buildDayReport(day: String, p: Page, context: TelemetryContext, reportId: String, metric: (String) -> Boolean): ByteArray? {
        val cohortMap = p.cohorts; val rules = p.ruleChecks; val cov = p.surahAyahs
        val dl = p.downloads; val m40 = p.reading; val hosts = p.hosts
        val app = context.app; val ds = context.device
        // Each of the three flags mirrors one family of report sections. If all three are false,
        // no report is built at all.
        val hasCohort = cohortMap.isNotEmpty() || dl.isNotEmpty() || cov.any { it != 0 }
        val hasMisc = p.launches != 0 || p.ayahs != 0 || p.words != 0 || rules.isNotEmpty()
            || p.shareAsked != 0 || p.shareYes != 0 || p.shareNo != 0
            || p.promotions.isNotEmpty() || m40.appAyahs != 0
        val hasM40 = m40.juz.any { it != 0 }
            || m40.hourSpeechMs.any { it != 0L } || m40.takeSeconds.isNotEmpty()
            || m40.sessionSeconds.isNotEmpty() || m40.repeatAyahs != 0
            || m40.recitedTakes.isNotEmpty() || m40.leaseOk != 0 || m40.leaseFailed.isNotEmpty()
            || m40.learner != null || m40.judged.isNotEmpty() || m40.trend != null
            || hosts.isNotEmpty()
        if (!hasCohort && !hasMisc && !hasM40) return null
        // Folding merges into fresh UsageStats copies, so the merges at the cap never add to the
        // statistics held by p.cohorts.
        fun UsageStats.copyTotals(): UsageStats = UsageStats().also { it.merge(this) }
        // Cohorts past the 16th are folded into the 16th.
        val cohorts = cohortMap.entries.sortedWith(ComparatorLambda(2)).map { it.key to it.value.copyTotals() }.toMutableList()
        // Example: with 20 sorted cohorts, the entry at index 16 is removed and merged into index
        // 15 four times, which leaves 16 entries.
        while (cohorts.size > 16) { cohorts[15].second.merge(cohorts.removeAt(16).second) }
        // Downloads past the 8th are folded into the 8th.
        val dls = dl.entries.map {
            // The reasons map is copied too, because the fold below adds into t.reasons and must
            // not change the page's own download totals.
            it.key to Broken(it.value.bytes, it.value.success, it.value.failed, it.value.resumed, LinkedHashMap(it.value.reasons))
        }.toMutableList()
        // After removeAt(8), dls.last() is the entry at index 7. So with 10 downloads, the 9th and
        // 10th are summed into the 8th, field by field and reason by reason. Which entries are
        // folded follows the iteration order of p.downloads, since the list is not sorted.
        while (dls.size > 8) {
            val last = dls.removeAt(8)
            val t = dls.last().second
            t.bytes += last.second.bytes; t.success += last.second.success; t.failed += last.second.failed; t.resumed += last.second.resumed
            for ((k, v) in last.second.reasons) t.reasons[k] = (t.reasons[k] ?: 0) + v
        }
        // linkedMapOf keeps insertion order, so the device fields stay in the order they are added
        // here. The same holds for the report map below.
        val device = linkedMapOf<String, Any?>("class" to ds.deviceClass)
        ds.soc?.let { device["soc"] = it }
        // os_major goes through clampInt with bounds 1 and 99.
        device["os_major"] = clampInt(ds.osMajor, 1, 99)
        device["ram_tier"] = ds.ramTier
        // Cohorts are written in summary form with raw = false, so durations appear as seconds
        // rather than the raw millisecond and microsecond fields.
        val report = linkedMapOf<String, Any?>(
            "v" to 2,
            "day" to day,
            "product" to context.platform,
            "platform" to app.platform,
            "sdk_version" to "4.0.3",
            "app_version" to app.appVersion,
            "device" to device,
            "cohorts" to cohorts.map { (k, c) -> revisionSummary(k, c, false) },
        )
        // Index 0 of the surah array and any value of 0 or less are skipped. Only surahs 1..114
        // with positive counts are sent.
        val cov40 = cov.withIndex().filter { it.index in 1..114 && it.value > 0 }.map { it.index to it.value }
        if (dls.isNotEmpty()) report["downloads"] = dls.map { (k, t) ->
            linkedMapOf<String, Any?>("revision" to k.revision).also { m ->
                k.build.takeIf { it.isNotEmpty() }?.let { m["build"] = it }
                m["profile"] = k.profile
                m["bytes"] = clampLong(t.bytes, 0, 1_000_000_000_000L)
                m["success"] = clampCount(t.success)
                m["failed"] = clampCount(t.failed)
                m["resumed"] = clampCount(t.resumed)
                // Failure reasons are emitted in Broken.reasonOrder order. Only positive counts
                // are included, and reason keys not listed in reasonOrder are left out.
                val er = Broken.reasonOrder.mapNotNull { s -> t.reasons[s]?.takeIf { it > 0 }?.let { s to clampCount(it) } }
                if (er.isNotEmpty()) m["failure_reasons"] = linkedMapOf<String, Any?>().also { em -> er.forEach { em[it.first] = it.second } }
            }
        }
        report["report_id"] = reportId
        if (p.launches > 0) report["launches"] = clampCount(p.launches)
        if (p.ayahs > 0) report["ayahs"] = clampCount(p.ayahs)
        // Keys are surah numbers as strings, and each count is capped at 1,000,000.
        if (cov40.isNotEmpty()) report["surah_ayahs"] = linkedMapOf<String, Any?>().also { m -> cov40.forEach { m[it.first.toString()] = minOf(it.second, 1_000_000) } }
        if (p.words > 0) report["words"] = clampCount(p.words)
        // Only positive counts for rules that ReportState.ruleFilter reports are kept. At most 32
        // are taken, in the map's iteration order. An empty result becomes null, so the
        // rule_checks key is omitted.
        val checks = rules.filter { it.value > 0 && ReportState.ruleFilter.isReported(it.key) }.entries.take(32)
            .associate { it.key to clampCount(it.value) }
            .takeIf { it.isNotEmpty() }
        checks?.let { report["rule_checks"] = it }
        // Flags are considered only for rules that survived into checks, and each flag is capped
        // at that rule's check count. Example: checks 5 with flags 9 sends 5, and flags 0 sends
        // nothing.
        val flags = checks?.mapNotNull { (k, v) -> val f = minOf(p.ruleFlags[k] ?: 0, v); if (f > 0) k to f else null }?.toMap()
            ?.takeIf { it.isNotEmpty() }
        flags?.let { report["rule_flags"] = it }
        if (p.shareAsked > 0) report["share_asked"] = clampCount(p.shareAsked)
        if (p.shareYes > 0) report["share_yes"] = clampCount(p.shareYes)
        if (p.shareNo > 0) report["share_no"] = clampCount(p.shareNo)

        // Keys of the reading groups actually sent, listed under "reported".
        val reported = mutableListOf<String>()
        // app_ayahs is sent and listed in reported whenever it is positive; no metric gates it.
        if (m40.appAyahs > 0) {
            report["app_ayahs"] = clampInt(m40.appAyahs, 0, 10_000_000)
            reported.add("app_ayahs")
        }
        // ifEmpty turns an empty result into null, so the key is neither written nor added to
        // reported.
        rangeCounts(m40.appSurah, 1..114).ifEmpty { null }
            ?.let { report["app_surah_ayahs"] = it; reported.add("app_surah_ayahs") }
        // These three keys are listed in reported only if the earlier steps actually put them into
        // the report.
        for (key in listOf("words", "rule_checks", "rule_flags")) {
            if (key in report) reported.add(key)
        }
        // juz_ayahs is gated by the metric but is never added to reported.
        if (metric("juz")) {
            rangeCounts(m40.juz, 1..30).ifEmpty { null }?.let { report["juz_ayahs"] = it }
        }
        // Milliseconds become seconds, capped at 86,400 per hour slot; for example, 4,500 ms
        // becomes 4.5. Because of the short-circuit, metric("hours") is asked only when some hour
        // is non-zero.
        m40.hourSpeechMs.withIndex().filter { it.value > 0 }
            .associate { it.index.toString() to minOf(it.value / 1000.0, 86_400.0) }
            .takeIf { it.isNotEmpty() && metric("hours") }
            ?.let { report["hour_speech_s"] = it }
        if (metric("lengths")) {
            ReportFormat.nonZeroCounts(m40.takeSeconds, ReadingStats.takeBuckets)?.let { report["take_s"] = it }
            ReportFormat.nonZeroCounts(m40.sessionSeconds, ReadingStats.sessionBuckets)?.let { report["session_s"] = it }
        }
        // learner_gap and streak are sent only inside a present learner value. Each is sent as a
        // one-entry map from the value to 1.
        if (metric("learner")) {
            m40.learner?.let { l -> report["learner"] = l
                m40.learnerGap?.let { report["learner_gap"] = mapOf(it to 1) }
                m40.streak?.let { report["streak"] = mapOf(it to 1) }
            }
        }
        // The count is tested before the metric, so metric("repeats") is asked only when there is
        // something to send.
        if (m40.repeatAyahs > 0 && metric("repeats")) report["repeat_ayahs"] = clampInt(m40.repeatAyahs, 0, 10_000_000)
        if (metric("health")) {
            ReportFormat.nonZeroCounts(m40.recitedTakes, ReadingStats.recitedTakeBuckets)?.let { report["recited_takes"] = it }
            // The lease object appears only when either part has data. Its "failed" entry can
            // still be absent if every failure count is zero.
            if (m40.leaseOk > 0 || m40.leaseFailed.isNotEmpty()) report["lease"] = linkedMapOf<String, Any?>().apply {
                if (m40.leaseOk > 0) this["ok"] = clampInt(m40.leaseOk, 0, 10_000_000)
                ReportFormat.nonZeroCounts(m40.leaseFailed, ReadingStats.leaseFailureReasons)?.let { this["failed"] = it }
            }
        }
        // Each judged piece is added to reported only when it is actually written.
        if (metric("judged")) {
            ReportFormat.nonZeroCounts(m40.judged, ReadingStats.judgedBuckets)?.let { report["judged"] = it; reported.add("judged") }
            rangeCounts(m40.judgedSurah, 1..114).ifEmpty { null }
                ?.let { report["judged_surah_ayahs"] = it; reported.add("judged_surah_ayahs") }
            rangeCounts(m40.correctSurah, 1..114).ifEmpty { null }
                ?.let { report["correct_surah_ayahs"] = it; reported.add("correct_surah_ayahs") }
            if (m40.tenure.isNotEmpty()) {
                // Tenure keys follow ReadingStats.tenureOrder, and keys missing from that order
                // are not sent. The containsKey filter means the lookup finds every key it is
                // given. Array slot 0 is sent as judged and slot 1 as correct.
                report["judged_tenure"] = ReadingStats.tenureOrder.filter { m40.tenure.containsKey(it) }
                    .associateWith { t -> m40.tenure[t]!!.let { mapOf("judged" to clampCount(it[0]), "correct" to clampCount(it[1])) } }
                reported.add("judged_tenure")
            }
            m40.trend?.let { report["trend"] = mapOf(it to 1); reported.add("trend") }
        }
        // When no reading group was sent, the reported list is omitted.
        if (reported.isNotEmpty()) report["reported"] = reported

        // At most 8 promotions are sent, after sorting. Any built entry with 3 or fewer keys is
        // then dropped.
        val promotions = p.promotions.entries.sortedWith(ComparatorLambda(3)).take(8)
            .map { (k, s) -> ReportFormat.buildPromoReport(k, s, false) }.filter { it.size > 3 }
        if (promotions.isNotEmpty()) report["promotions"] = promotions
        // Only the first 8 hosts in map order are sent. unreachable is capped at the request
        // count, and hedged and slow_switches are always sent as 0.
        if (hosts.isNotEmpty()) report["hosts"] = hosts.entries.take(8).map { (host, r) ->
            linkedMapOf<String, Any?>(
                "role" to "models", "host" to host,
                "files" to clampInt(r.files, 0, 1_000_000),
                "bytes" to clampLong(r.bytes, 0, 1_000_000_000_000L),
                "requests" to clampInt(r.requests, 0, 1_000_000),
                "unreachable" to clampInt(minOf(r.unreachable, r.requests), 0, 1_000_000),
                "hedged" to 0, "slow_switches" to 0,
                "ttfb_ms" to r.ttfbMs.map { clampInt(it, 0, 1_000_000) },
                "kbps" to r.kbps.map { clampInt(it, 0, 1_000_000) },
            )
        }
        var encoded = Helpers.toJson(report).encodeToByteArray()
        // Over 32 KiB: drop the margin and confidence histograms, then one cohort at a time.
        if (encoded.size > 32_768) {
            // The cohort entries are the LinkedHashMaps returned by revisionSummary, so their keys
            // can be removed in place before re-encoding.
            @Suppress("UNCHECKED_CAST")
            (report["cohorts"] as List<MutableMap<String, Any?>>).forEach { it.keys.removeAll(listOf("margin", "confidence")) }
            encoded = Helpers.toJson(report).encodeToByteArray()
            // The first cohort in the list is dropped each round until the report fits or one
            // cohort is left. The last cohort is always kept, so the result can still exceed
            // 32,768 bytes.
            while (encoded.size > 32_768 && (report["cohorts"] as List<*>).size > 1) {
                report["cohorts"] = (report["cohorts"] as List<*>).drop(1)
                encoded = Helpers.toJson(report).encodeToByteArray()
            }
        }
        return encoded
    }

/**
 * Bounds every count at 0 to 10,000,000 through clampInt.
 */
internal fun clampCount(i: Int): Int = clampInt(i, 0, 10_000_000)

@JvmField internal val latencyBucketsMs: LongArray = longArrayOf(100, 250, 500, 1_000, 1_500, 3_000, 6_000, 10_000)

/**
 * Nine ascending values, each twice the one before, from 32 to 8192.
 */
@JvmField internal val BUCKETS: LongArray = longArrayOf(32L, 64L, 128L, 256L, 512L, 1024L, 2048L, 4096L, 8192L)

/**
 * Keeps ASCII letters, digits and _ . : - and caps the result at 64 chars. Nothing left gives
 * "other"; for example, "cpu load%" becomes "cpuload".
 */
internal fun sanitizeMetric(s: String): String = s.filter { it.code < 128 && (it.isLetterOrDigit() || it in "_.:-") }
        .take(64).ifEmpty { "other" }

/**
 * Keeps ASCII alphanumerics and . + -, trims those marks from the ends, and caps the result at 32
 * chars. Example: " v1.2.3-beta " gives "v1.2.3-beta", while "..+" trims to nothing and gives "0".
 */
internal fun sanitizeVersion(s: String?): String = (s ?: "")
        .filter { it in '0'..'9' || it in 'A'..'Z' || it in 'a'..'z' || it in ".+-" }
        .trim('.', '+', '-').take(32).ifEmpty { "0" }

/**
 * Maps UsageStats fields onto report keys, for example requests to sessions, errors to chunks and
 * retries to aborted. raw = true writes the unscaled audio_ms, speech_ms, silence_ms and
 * compute_us fields, which are the keys parseDayReport reads back. raw = false writes seconds
 * instead. Optional fields appear only when positive.
 */
internal fun revisionSummary(k: CohortKey, c: UsageStats, raw: Boolean): LinkedHashMap<String, Any?> {
        val m = linkedMapOf<String, Any?>()
        m["revision"] = k.revision
        k.build.takeIf { it.isNotEmpty() }?.let { m["build"] = it }
        m["context"] = k.context
        m["backend"] = k.backend
        m["sessions"] = clampCount(c.requests)
        // Rounds to two decimals: 3.14159 becomes 314.159, then 314, then 3.14.
        m["minutes"] = Math.round(c.avgCost * 100) / 100.0
        m["chunks"] = clampCount(c.errors)
        if (c.retries > 0) m["aborted"] = clampCount(c.retries)
        // Histogram keys come out in the order of the allowed list, and only positive buckets are
        // kept.
        filterPositiveCounts(c.byHost, ReportState.fallbackNames)?.let { m["fallbacks"] = it }
        // self_test is sent when either count is positive, and then both counts are sent, even if
        // one is 0.
        if (c.cacheHits + c.cacheMisses > 0) {
            m["self_test"] = mapOf("pass" to clampCount(c.cacheHits), "fail" to clampCount(c.cacheMisses))
        }
        filterPositiveCounts(c.byStatus, HistogramBuckets.sizeBuckets)?.let { m["latency_ms"] = it }
        filterPositiveCounts(c.byRoute, HistogramBuckets.ratioBuckets)?.let { m["rtf"] = it }
        filterPositiveCounts(c.byRegion, HistogramBuckets.latencyBuckets)?.let { m["cold_start_ms"] = it }
        filterPositiveCounts(c.byAgent, HistogramBuckets.latencyBuckets)?.let { m["model_load_ms"] = it }
        if (c.timeouts + c.throttles > 0) {
            m["thermal"] = mapOf("transitions" to clampCount(c.timeouts), "throttled_sessions" to clampCount(c.throttles))
        }
        filterPositiveCounts(c.byError, HistogramBuckets.throughputBuckets)?.let { m["margin"] = it }
        filterPositiveCounts(c.byKind, HistogramBuckets.scoreBuckets)?.let { m["confidence"] = it }
        if (c.pending > 0) m["takes"] = clampCount(c.pending)
        if (raw) {
            m["audio_ms"] = c.bytesIn; m["speech_ms"] = c.bytesOut
            m["silence_ms"] = c.totalNanos; m["compute_us"] = c.maxNanos
        } else {
            if (c.bytesIn > 0) m["audio_s"] = c.bytesIn / 1000.0
            if (c.bytesOut > 0) m["speech_s"] = c.bytesOut / 1_000.0
            if (c.totalNanos > 0) m["silence_s"] = c.totalNanos / 1_000.0
            ((c.maxNanos + 500) / 1_000).takeIf { it > 0 }?.let { m["compute_s"] = it / 1_000.0 }
        }
        filterPositiveCounts(c.byLabel, ReportState.tokenNames)?.let { m["tokens"] = it }
        return m
    }

/**
 * A watchdog on Scheduler.executor fires after 5 s and, if connect has not finished, disconnects
 * the connection from another thread to abort it. The timedOut flag then turns whatever exception
 * connect throws into one IOException with a timeout message.
 */
internal fun connectWithTimeout(connection: HttpURLConnection) {
        val abandoned = AtomicBoolean(false)
        val timedOut = AtomicBoolean(false)
        val future = Scheduler.executor.schedule(Runnable {
            if (!abandoned.get()) {
                timedOut.set(true)
                runCatching { connection.disconnect() }
            }
        }, 5_000, TimeUnit.MILLISECONDS)
        try {
            connection.connect()
        } catch (error: IOException) {
            if (timedOut.get()) throw IOException("no connection within 5000 ms (TCP and TLS)", error)
            throw error
        } catch (error: RuntimeException) {
            if (timedOut.get()) throw IOException("no connection within 5000 ms (TCP and TLS)", error)
            throw error
        } finally {
            // Setting abandoned in finally stops a watchdog that fires late from disconnecting a
            // connection the caller is now using. cancel(false) does not interrupt a watchdog that
            // is already running.
            abandoned.set(true)
            future.cancel(false)
        }
        // This covers the race in which the watchdog fires and disconnects just as connect returns
        // normally. The caller must not go on with a connection that was already closed.
        if (timedOut.get()) throw IOException("no connection within 5000 ms (TCP and TLS)", null)
    }

/**
 * Missing JSON and a missing token both raise the same no_token ApiException, carrying the HTTP
 * status. The expiry passed on is now plus expires_in, or 86,400 s when expires_in is absent.
 * parseTokenClaims then prefers an exp claim from the token itself.
 */
internal fun parseTokenResponse(j: HttpResponse): TokenInfo {
        val json = j.jsonBody()
            ?: throw ApiException(ApiError(j.statusCode, "no_token", null, null, null), "no token in the answer")
        val tok = json["token"] as? String
            ?: throw ApiException(ApiError(j.statusCode, "no_token", null, null, null), "no token in the answer")
        val exp = System.currentTimeMillis() / 1000 + ((json["expires_in"] as? Double)?.toLong() ?: 86_400L)
        val att = json["attested"] as? Boolean ?: false
        return parseTokenClaims(exp, tok, att)
    }

@Suppress("UNCHECKED_CAST")
internal fun parseDayReport(serializable: Serializable): Page {
        val map = serializable as Map<String, Any?>
        val p = Page()
        val usageStats = map["cohorts"] as List<Any?>
        for (i in usageStats.indices) {
            val cohort = usageStats[i] as Map<String, Any?>
            val revision = cohort["revision"] as String
            val context = cohort["context"] as String
            val backend = cohort["backend"] as String
            val key = CohortKey(revision, context, backend, (cohort["build"] as? String) ?: "")
            val stats = p.statsFor(key)
            // The field mapping is the inverse of revisionSummary's. For instance, sessions goes
            // into requests and chunks into errors.
            stats.requests = readInt("sessions", cohort)
            stats.avgCost = (cohort["minutes"] as? Double) ?: 0.0
            stats.errors = readInt("chunks", cohort)
            stats.retries = readInt("aborted", cohort)
            copyIntMap(cohort, "fallbacks", stats.byHost)
            val selfTest = readIntPair(cohort, "self_test", "pass", "fail")
            stats.cacheHits = selfTest.first
            stats.cacheMisses = selfTest.second
            copyIntMap(cohort, "latency_ms", stats.byStatus)
            copyIntMap(cohort, "rtf", stats.byRoute)
            copyIntMap(cohort, "cold_start_ms", stats.byRegion)
            copyIntMap(cohort, "model_load_ms", stats.byAgent)
            val thermal = readIntPair(cohort, "thermal", "transitions", "throttled_sessions")
            stats.timeouts = thermal.first
            stats.throttles = thermal.second
            copyIntMap(cohort, "margin", stats.byError)
            copyIntMap(cohort, "confidence", stats.byKind)
            stats.pending = readInt("takes", cohort)
            copyIntMap(cohort, "tokens", stats.byLabel)
            // These are the raw-form keys, which revisionSummary writes only when raw is true.
            stats.bytesIn = readLong("audio_ms", cohort)
            stats.bytesOut = readLong("speech_ms", cohort)
            stats.totalNanos = readLong("silence_ms", cohort)
            stats.maxNanos = readLong("compute_us", cohort)
        }
        val coverage = map["coverage"] as? Map<String, Any?>
        if (coverage != null) {
            // Keys that are not integers, or fall outside 1..114, are ignored. A matching key
            // whose value is not a Double throws.
            for (s in coverage.keys.toTypedArray()) {
                val surah = s.toIntOrNull()
                if (surah != null) {
                    if (surah in 1..114) {
                        p.surahAyahs[surah] = (coverage[s] as Double).toInt()
                    }
                }
            }
        }

        val downloads = map["downloads"] as? List<Any?>
        if (downloads != null) {
            for (index in downloads.indices) {
                val download = downloads[index] as Map<String, Any?>
                val downloadRevision = download["revision"] as String
                val profile = download["profile"] as String
                val downloadKey = DownloadKey(downloadRevision, profile, (download["build"] as? String) ?: "")
                val bytes = (download["bytes"] as? Double)?.toLong() ?: 0L
                val success = toInt(download["success"])
                val failed = toInt(download["failed"])
                val resumed = toInt(download["resumed"])
                val reasonsIn = download["failure_reasons"] as? Map<String, Any?>
                val reasons = LinkedHashMap<String, Int>()
                if (reasonsIn != null) {
                    for (reason in reasonsIn.keys.toTypedArray()) {
                        val number = reasonsIn[reason] as? Double
                        if (number != null) {
                            reasons[reason] = number.toInt()
                        }
                    }
                }
                // Assigning by key means a later entry with the same DownloadKey replaces the
                // earlier one.
                val totals = Broken(bytes, success, failed, resumed, reasons)
                p.downloads[downloadKey] = totals
            }
        }

        p.launches = toInt(map["launches"])
        p.ayahs = toInt(map["ayahs"])
        p.words = toInt(map["words"])
        val ruleChecks = map["rule_checks"] as? Map<String, Any?>
        if (ruleChecks != null) {
            for (rule in ruleChecks.keys.toTypedArray()) {
                p.ruleChecks[rule] = toInt(ruleChecks[rule])
            }
        }
        val ruleFlags = map["rule_flags"] as? Map<String, Any?>
        if (ruleFlags != null) {
            for (rule in ruleFlags.keys.toTypedArray()) {
                p.ruleFlags[rule] = toInt(ruleFlags[rule])
            }
        }
        // Share counts are read from a nested object with asked, yes and no members.
        val share = map["share"] as? Map<String, Any?>
        if (share != null) {
            p.shareAsked = toInt(share["asked"])
            p.shareYes = toInt(share["yes"])
            p.shareNo = toInt(share["no"])
        }
        val promotions = map["promotions"] as? List<Any?>
        if (promotions != null) {
            for (index in promotions.indices) {
                val promotion = promotions[index] as Map<String, Any?>
                val u = PromoStats()
                u.attempts = ReportFormat.toInt(promotion["attempts"])
                u.promoted = ReportFormat.toInt(promotion["promoted"])
                u.failovers = ReportFormat.toInt(promotion["failovers"])
                u.demoted = ReportFormat.toInt(promotion["demoted"])
                u.blankConfirmedOk = ReportFormat.toInt(promotion["blank_confirmed_ok"])
                ReportFormat.getByKey(promotion, "failed_at", u.failedAt)
                ReportFormat.getByKey(promotion, "reasons", u.reasons)
                ReportFormat.getByKey(promotion, "compile_ms", u.compileMs)
                ReportFormat.getByKey(promotion, "speedup", u.speedup)
                ReportFormat.getByKey(promotion, "failover_causes", u.failoverCauses)
                ReportFormat.getByKey(promotion, "failover_stall_ms", u.failoverStallMs)
                val slower = promotion["slower_than_cpu"] as? List<Any?>
                if (slower != null) {
                    for (slowIndex in slower.indices) {
                        val sample = slower[slowIndex] as? Map<String, Any?>
                        if (sample != null) {
                            val acceleratorMs = sample["accelerator_ms"] as? Double
                            if (acceleratorMs != null) {
                                val cpuMs = sample["cpu_ms"] as? Double
                                // Samples missing either time are skipped, and no more than 8
                                // samples are kept.
                                if (cpuMs != null && u.slowerThanCpu.size < 8) {
                                    u.slowerThanCpu.add(Pair(acceleratorMs, cpuMs))
                                }
                            }
                        }
                    }
                }
                val promoBackend = promotion["backend"] as String
                val promoRevision = promotion["revision"] as String
                val promoContext = promotion["context"] as String
                val promoKey = PromoKey(promoBackend, promoRevision, promoContext, (promotion["build"] as? String) ?: "")
                // A later promotion with the same PromoKey replaces the earlier one.
                p.promotions[promoKey] = u
            }
        }
        val dayRules = map["day_rules"] as? List<Any?>
        if (dayRules != null) {
            for (index in dayRules.indices) {
                val rule = dayRules[index] as? String
                if (rule != null) {
                    p.dayRules.add(rule)
                }
            }
        }
        // All reading fields are nested under the m40 object. Without it, p.reading keeps whatever
        // values Page starts with.
        val reading = map["m40"] as? Map<String, Any?>
        if (reading != null) {
            val m40State = p.reading
            m40State.appAyahs = ReadingStats.toInt(reading["app_ayahs"])
            ReadingStats.copyIntArray(reading, "app_surah", m40State.appSurah)
            ReadingStats.copyIntArray(reading, "juz", m40State.juz)
            ReadingStats.copyIntArray(reading, "judged_surah", m40State.judgedSurah)
            ReadingStats.copyIntArray(reading, "correct_surah", m40State.correctSurah)
            val hourSpeech = reading["hour_speech_ms"] as? Map<String, Any?>
            if (hourSpeech != null) {
                for (hourKey in hourSpeech.keys.toTypedArray()) {
                    val hour = hourKey.toIntOrNull()
                    if (hour != null) {
                        // Only hours 0..23 are stored. A value in range that is not a Double is
                        // stored as 0.
                        if (hour in 0..23) {
                            val ms = hourSpeech[hourKey] as? Double
                            m40State.hourSpeechMs[hour] = ms?.toLong() ?: 0L
                        }
                    }
                }
            }
            ReadingStats.copyIntNumbers(reading, "take_s", m40State.takeSeconds)
            ReadingStats.copyIntNumbers(reading, "session_s", m40State.sessionSeconds)
            ReadingStats.copyIntNumbers(reading, "recited_takes", m40State.recitedTakes)
            ReadingStats.copyIntNumbers(reading, "lease_failed", m40State.leaseFailed)
            ReadingStats.copyIntNumbers(reading, "judged", m40State.judged)
            m40State.repeatAyahs = ReadingStats.toInt(reading["repeat_ayahs"])
            m40State.leaseOk = ReadingStats.toInt(reading["lease_ok"])
            val learner = reading["learner"] as? Map<String, Any?>
            // A missing learner object leaves learner null, which buildDayReport treats as nothing
            // to send.
            m40State.learner = learner?.mapValues { ReadingStats.toInt(it.value) }?.toMutableMap()
            m40State.learnerGap = reading["learner_gap"] as? String
            m40State.streak = reading["streak"] as? String
            m40State.trend = reading["trend"] as? String
            val tenure = reading["tenure"] as? Map<String, Any?>
            if (tenure != null) {
                for (tenureKey in tenure.keys.toTypedArray()) {
                    val counts = tenure[tenureKey] as? List<Any?>
                    if (counts != null) {
                        // getOrNull keeps a short list from throwing on indexing. Slot 0 holds the
                        // judged count and slot 1 the correct count.
                        m40State.tenure[tenureKey] = intArrayOf(
                            ReadingStats.toInt(counts.getOrNull(0)),
                            ReadingStats.toInt(counts.getOrNull(1))
                        )
                    }
                }
            }

            val recitedIds = reading["recited_ids"] as? List<Any?>
            if (recitedIds != null) {
                for (index in recitedIds.indices) {
                    val id = recitedIds[index] as? Double
                    if (id != null) {
                        m40State.recitedIds.add(id.toLong())
                    }
                }
            }
            // Only a literal true sets learnerDone. Any other value, including a missing one,
            // gives false.
            m40State.learnerDone = reading["learner_done"] == true
        }
        val hostRows = map["hosts"] as? List<Any?>
        val hostMap = p.hosts
        if (hostRows != null) {
            for (index in hostRows.indices) {
                // Rows that are not objects, or have no host string, are skipped instead of
                // failing the parse.
                val row = hostRows[index] as? Map<String, Any?> ?: continue
                val host = row["host"] as? String ?: continue
                val hostEvidence = CacheEntry()
                hostEvidence.files = readLongNumber("files", row).toInt()
                hostEvidence.bytes = readLongNumber("bytes", row)
                hostEvidence.requests = readLongNumber("requests", row).toInt()
                hostEvidence.unreachable = readLongNumber("unreachable", row).toInt()
                val ttfb = row["ttfb_ms"] as? List<Any?>
                if (ttfb != null) {
                    for (slot in ttfb.indices) {
                        // Slots past the array size are ignored. These readers accept any Number,
                        // and a non-number is stored as 0.
                        if (slot < hostEvidence.ttfbMs.size) {
                            hostEvidence.ttfbMs[slot] = (ttfb[slot] as? Number)?.toInt() ?: 0
                        }
                    }
                }
                val kbps = row["kbps"] as? List<Any?>
                if (kbps != null) {
                    for (slot in kbps.indices) {
                        if (slot < hostEvidence.kbps.size) {
                            hostEvidence.kbps[slot] = (kbps[slot] as? Number)?.toInt() ?: 0
                        }
                    }
                }
                hostMap[host] = hostEvidence
            }
        }
        val linkedHashSet = p.dayHosts
        val dayHosts = map["day_hosts"] as? List<Any?>
        if (dayHosts != null) {
            for (index in dayHosts.indices) {
                val host = dayHosts[index] as? String
                if (host != null) {
                    linkedHashSet.add(host)
                }
            }
        }
        // Every host that has a row is also added to dayHosts, after the hosts listed explicitly.
        linkedHashSet.addAll(hostMap.keys)
        return p
    }

/**
 * Copies every entry into target, overwriting existing keys. A value that is not a Double makes
 * the hard cast throw.
 */
internal fun copyIntMap(map: Map<String, Any?>, s: String, target: MutableMap<String, Int>) {
        @Suppress("UNCHECKED_CAST")
        val source = map[s] as? Map<String, Any?>
        if (source != null) {
            for (key in source.keys.toTypedArray()) {
                target[key] = (source[key] as Double).toInt()
            }
        }
    }

/**
 * Only Double values count, so any other type reads as 0. toInt truncates toward zero and
 * saturates: 3.9 gives 3, and 1e12 gives Int.MAX_VALUE.
 */
internal fun readInt(s: String, map: Map<String, Any?>): Int {
        val number = map[s] as? Double
        if (number != null) {
            return number.toInt()
        }
        return 0
    }

/**
 * Same rule as readInt, but truncating to a Long.
 */
internal fun readLong(s: String, map: Map<String, Any?>): Long {
        val number = map[s] as? Double
        if (number != null) {
            return number.toLong()
        }
        return 0L
    }

/**
 * Same Double-only rule as readInt, applied to a bare value.
 */
internal fun toInt(o: Any?): Int {
        val double = o as? Double
        if (double != null) {
            return double.toInt()
        }
        return 0
    }

/**
 * Unlike the Double-only readers, this accepts any Number type. Anything else reads as 0.
 */
internal fun readLongNumber(s: String, map: Map<String, Any?>): Long {
        return (map[s] as? Number)?.toLong() ?: 0
    }

/**
 * A missing outer object gives (0, 0), and a missing inner number gives 0 for that side only.
 */
internal fun readIntPair(m: Map<String, Any?>, outer: String, firstKey: String, secondKey: String): Pair<Int, Int> {
        @Suppress("UNCHECKED_CAST")
        val nested = m[outer] as? Map<String, Any?> ?: return Pair(0, 0)
        val first = (nested[firstKey] as? Double)?.toInt() ?: 0
        val second = (nested[secondKey] as? Double)?.toInt() ?: 0
        return Pair(first, second)
    }

/**
 * Masking with 0xff keeps negative bytes from sign-extending, so -1 prints as "ff" and every byte
 * prints as exactly two lowercase digits.
 */
internal fun ByteArray.hex(): String {
    val sb = StringBuilder(size * 2)
    for (b in this) sb.append("%02x".format(b.toInt() and 0xff))
    return sb.toString()
}

/**
 * The output follows the order of allowed, drops keys in m that allowed does not list, and caps
 * each value. Example: m = {b=3, a=0}, allowed = [a, b] gives {b=3}, and an empty result gives
 * null.
 */
internal fun filterPositiveCounts(m: Map<String, Int>, allowed: List<String>): Map<String, Int>? = allowed
            .filter { (m[it] ?: 0) > 0 }
            .associateWith { minOf(m.getValue(it), 10_000_000) }
            .takeIf { it.isNotEmpty() }

/**
 * Whitespace and space characters from the platform's Character tests, plus code points 0x1C..0x1F
 * and 0x85, count as trimmable.
 */
internal fun isSpaceOrControl(c: Int): Boolean = Character.isWhitespace(c) || Character.isSpaceChar(c) ||
        c in 0x1C..0x1F || c == 0x85

@Suppress("UNCHECKED_CAST")
internal fun parseRecord(o: Any?): TakeRecord? {
        val m = o as? Map<String, Any?> ?: return null
        val id = (m["id"] as? Double)?.toLong() ?: return null
        val day = (m["day"] as? Double)?.toLong() ?: return null
        val report = (m["report"] as? Map<String, Any?>)?.let { r ->
            val surah = (r["surah"] as? Double)?.toInt() ?: return@let null
            val from = (r["from"] as? Double)?.toInt() ?: return@let null
            val to = (r["to"] as? Double)?.toInt() ?: return@let null
            val perAyah = (r["per_ayah"] as? Map<String, Any?>)?.mapNotNull { (k, v) ->
                val ayah = k.toIntOrNull() ?: return@mapNotNull null
                val result = SupportUtils.parseResultMap(v) ?: return@mapNotNull null
                ayah to result
            }?.toMap() ?: emptyMap()
            RecitedReport(surah, from, to, SupportUtils.parseResultMap(r["outcome"]), perAyah)
        }
        return TakeRecord(
            id,
            day,
            report,
            m["found"] as? Boolean,
            (m["surah"] as? Double)?.toInt() ?: 0,
            (m["first"] as? Double)?.toInt() ?: 0,
            (m["last"] as? Double)?.toInt() ?: 0,
            m["recovered"] == true,
            m["context"] == true,
            (m["ties"] as? Double)?.toInt() ?: 0,
        )
    }

/**
 * Gives the ISO-8601 date of the instant's UTC calendar day, so the day string does not depend on
 * the device time zone.
 */
internal fun formatUtcDate(epochMillis: Long): String =
        Instant.ofEpochMilli(epochMillis).atOffset(ZoneOffset.UTC).toLocalDate().toString()

/**
 * Each part is trimmed of space and control characters, and null or blank parts are dropped. The
 * rest are joined with spaces, and every disallowed code point becomes '_'. Then double spaces
 * collapse, leading characters that are not letters or digits are dropped, the result is cut to 64
 * chars and trailing spaces trimmed. Example: ("  Café ", null, "Pro") gives "Caf_ Pro". An empty
 * result gives null.
 */
internal fun sanitizeLabel(vararg parts: String?): String? = parts
            .mapNotNull { s ->
                s?.trim { isSpaceOrControl(it.code) }?.takeIf { it.isNotEmpty() }
            }.joinToString(" ")
            .let { joined ->
                // One '_' per code point outside the allowed ASCII set.
                val sb = StringBuilder()
                var i = 0
                while (i < joined.length) {
                    val cp = joined.codePointAt(i)
                    val keep = cp < 128 && (cp in 65..90 || cp in 97..122 || cp in 48..57 || cp.toChar() in " _.,+()/-")
                    sb.append(if (keep) cp.toChar() else '_')
                    // Stepping by charCount moves past both halves of a surrogate pair, so a
                    // character outside the BMP produces a single '_'.
                    i += Character.charCount(cp)
                }
                sb.toString()
            }
            .let { var t = it; while ("  " in t) t = t.replace("  ", " "); t }
            .dropWhile { !(it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9') }
            .take(64).trimEnd(' ')
            .takeIf { it.isNotEmpty() }

/**
 * Reads the second dot-separated segment of the token as base64url JSON. Its exp and att values
 * override the given expiry and attestation when present. A token with fewer segments, bad base64
 * or non-JSON claims lands in the catch, which keeps the values passed in.
 */
internal fun parseTokenClaims(nowSec: Long, token: String, attested: Boolean): TokenInfo {
        var exp = nowSec
        var att = attested
        try {
            val claims = token.split('.')[1]
            @Suppress("UNCHECKED_CAST")
            val map = Helpers.parseJson(base64UrlDecode(claims).decodeToString()) as Map<String, Any?>
            exp = (map["exp"] as? Double)?.toLong() ?: exp
            att = map["att"] as? Boolean ?: att
            map["via"]
        } catch (error: Exception) {
            // Unreadable claims keep the given expiry and attestation.
        }
        return TokenInfo(expiresAt = exp, token = token, attested = att)
    }

/** First recognizable key id in arbitrary text, or null if none. */
internal fun parseReference(text: String?): ApiKey? {
            // Null text returns null before any matching. Otherwise the trimmed text is searched,
            // and the whole match plus its first group build the ApiKey.
            val match = ApiKey.PATTERN.find(text?.trim() ?: return null)
            return match?.let { ApiKey(it.value, it.groupValues[1]) }
        }
