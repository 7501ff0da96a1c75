package app.cloud

import java.io.File
import util.Helpers
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.regex.Pattern

/**
 * Bounded local store of redacted issue records. Populated by ingesting raw kit
 * incidents, deduped and retained for 7 days.
 */
/**
 * Ingestion is serialised on one [lock] — concurrent ingesters would
 * otherwise read-modify-write `issues.json` and `issues-seen.json` independently
 * and lose records or re-enqueue the same signature.
 */
internal class IssueStore(private val dir: File, @JvmField val clock: () -> Long) {

  @JvmField val issuesFile = File(dir, "issues.json")
  /** The day and the within-day crash dedup keys recorded for it. */
  @JvmField val seenFile = File(dir, "issues-seen.json")
  /** Signatures already seen, persisted so a fresh process
   * does not pin first-seen signatures it already recorded. */
  private val firstsFile = File(dir, "issues-firsts.json")
  @JvmField val lock = Any()

  /**
   * Drain local kit incidents, deduplicate and store them: revision sanitisation,
   * the reported-kind allowlist, message redaction, the 7-day cutoff, first-seen and
   * within-day dedup state, then bounded storage. The first occurrence of a signature
   * is pinned so that its record is not evicted.
   */
  fun ingest(incidents: IncidentsOfflineStore, app: AppIdentity, device: DeviceInfo) {
    // Read and delete under the incidents lock, so nothing appended by a writer holding that lock
    // is lost between the two steps.
    val drained = synchronized(IncidentsOfflineStore.lock) {
      val drained = incidents.readRecent(incidents.clock())
      incidents.offlineFile.delete()
      drained
    }
    for (e in drained) {
      val detail = e["detail"] as? Map<String, Any?> ?: continue
      // Numbers arrive as Double. An incident with a missing or non-numeric at_ms is skipped.
      val at = (e["at_ms"] as? Double)?.toLong() ?: continue
      val kind = e["kind"] as? String ?: continue
      // Keep only ASCII letters, digits and "._+@-".
      val revision = (e["revision"] as? String)
        ?.filter { (it.isLetterOrDigit() && it < '\u0080') || "._+@-".contains(it) }
        ?.take(64)
        ?.takeIf { it.isNotEmpty() }
      // Incidents with no usable revision, or of a kind outside reportedKinds, are dropped before
      // any state is touched.
      if (revision == null || kind !in reportedKinds) continue
      val code = sanitizeMetric((e["code"] as? String) ?: "other")
      val framesClean = ((e["frames"] as? List<*>) ?: emptyList<Any>())
        .mapNotNull { it as? String }
      val messageClean = (e["message"] as? String)?.let { raw ->
        // Mask URLs, paths, path-like tokens and long digit runs, then keep printable ASCII.
        val noUrls = Regex("[A-Za-z][A-Za-z0-9+.-]*://\\S*").replace(raw, "_")
        // Masks absolute and drive paths, for example "C:\tmp\a.txt" becomes "_".
        val noPaths = Regex("(?:[A-Za-z]:)?(?:[\\\\/]+[^\\\\/\\s:;,'\"()\\[\\]]+)+[\\\\/]?")
          .replace(noUrls, "_")
        // Any remaining token containing a slash or backslash, such as "a/b", is masked too.
        val noPathLike = Regex("[^\\s:;,'\"()\\[\\]]*[\\\\/][^\\s:;,'\"()\\[\\]]*")
          .replace(noPaths, "_")
        // Runs of 5 or more digits are masked, so "12345" becomes "_" while "1234" is kept.
        val masked = Regex("\\d{5,}").replace(noPathLike, "_")
        // If the message is empty after filtering, trimming and the 200-character cap, it is null
        // and no message key is stored.
        masked.filter { it >= ' ' && it < '\u007f' }.trim().take(200).takeIf { it.isNotEmpty() }
      }
      synchronized(lock) {
        // 604_800_000 ms is 7 days. Returning skips only this incident.
        if (clock() - at > 604_800_000L) return@synchronized // 7-day cutoff, re-checked
        val day = formatUtcDate(at)
        val signature = "$kind|$revision"
        val seen = readSeen()
        val firstSeen = signature !in seen
        // Within-day crash dedup: kind + redacted code + up to 8 normalised top
        // frames, before raw user text joins the key. Line offsets are stripped
        // and digits masked. Entries carry the app day so the set resets across
        // midnight.
        val depKey = "$kind|$code|" +
          framesClean.take(8).joinToString(",") {
            // Source line offsets `name.ext:123` — the offset is stripped, the file
            // name kept for within-build stability.
            Regex("\\d+").replace(Regex("(:[A-Za-z0-9_\$]+\\.[A-Za-z]+:)\\d+").replace(it, "\$1"), "#")
          }
        val (persistedDay, persistedSeen) = readSeenDay()
        // The keys are reused only for the same day. An incident from today starts a fresh set,
        // which replaces the older day on write. Any other day gets no dedup state.
        val seenToday = when {
          persistedDay == day -> persistedSeen.toMutableSet()
          day == formatUtcDate(clock()) -> LinkedHashSet<String>()
          else -> null // older incident: no within-day dedup state
        }
        // A first-seen signature is always stored, even if its dedup key was already recorded
        // today.
        if (!firstSeen && seenToday?.contains(depKey) == true) return@synchronized
        // Persist the day's dedup keys and, for a new signature, the first-seen set.
        if (seenToday != null) {
          seenToday.add(depKey)
          writeJson(seenFile, mapOf("day" to day, "sigs" to seenToday.toList()))
        }
        if (firstSeen) {
          writeJson(firstsFile, (seen + signature).toList())
        }
        val record = LinkedHashMap<String, Any?>()
        record["day"] = day
        record["platform"] = app.platform
        record["sdk_version"] = "4.0.3"
        record["app_version"] = app.appVersion
        record["os_version"] = (device.osVersion).take(32)
        record["device_class"] = device.deviceClass
        record["revision"] = revision
        record["kind"] = kind
        record["code"] = code
        // The dedup key uses only the top 8 frames, but up to 16 are stored.
        if (framesClean.isNotEmpty()) record["frames"] = framesClean.take(16)
        messageClean?.let { record["message"] = it }
        record["detail"] = detail
        if (firstSeen) record["_pin"] = signature // internal eviction-exempt marker
        record["_at"] = at // internal, used for expiry
        val issues = readIssues().toMutableList()
        issues.add(record)
        // Pinned records survive trimming, so a store holding more than 32 pins keeps them all.
        writeJson(issuesFile, trimToLimit(issues))
      }
    }
  }

  /** All stored issues for the current window (first-seen pins expire too). */
  fun pruneOld(): List<Map<String, Any?>> {
    val all = readIssues()
    val now = clock()
    val list = all.filter {
      val at = (it["_at"] as? Double)?.toLong()
      // A record without _at never expires.
      at == null || now - at <= 604_800_000L
    }
    // The file is rewritten only when something expired.
    if (list.size != all.size) writeJson(issuesFile, list)
    return list
  }

  /**
   * A missing or corrupt file reads as empty, and the next write replaces it.
   */
  fun readIssues(): List<Map<String, Any?>> = try {
    Helpers.parseJson(issuesFile.readText(Charsets.UTF_8)).let { value ->
      (value as List<*>).map { @Suppress("UNCHECKED_CAST") (it as Map<String, Any?>) }
    }
  } catch (_: Exception) { emptyList() }

  /** Signatures already pinned globally. */
  private fun readSeen(): Set<String> = try {
    (Helpers.parseJson(firstsFile.readText(Charsets.UTF_8)) as List<*>).map { it as String }.toSet()
  } catch (_: Exception) { emptySet() }

  /** The persisted day and the dedup keys recorded for it. */
  fun readSeenDay(): Pair<String?, List<String>> = try {
    @Suppress("UNCHECKED_CAST")
    val obj = Helpers.parseJson(seenFile.readText(Charsets.UTF_8)) as Map<String, Any?>
    (obj["day"] as? String) to ((obj["sigs"] as? List<*>) ?: emptyList<Any>())
      .map { it as String }
  } catch (_: Exception) { null to emptyList() }

  fun writeJson(file: File, value: Any?) {
    try {
      dir.mkdirs()
      val tmp = File(dir, file.name + ".tmp")
      tmp.writeText(Helpers.toJson(value), Charsets.UTF_8)
      // If renaming over an existing file fails, the target is deleted and the rename is retried.
      if (!tmp.renameTo(file)) {
        file.delete()
        tmp.renameTo(file)
      }
    } catch (_: Exception) {
      // best-effort
    }
  }

  companion object {
    // The kinds that are reported.
    @JvmField val reportedKinds = setOf("accelerator_failover", "promotion_failed")

    // Local issue stage categories.
    val stages = setOf("download", "compile", "warmup", "golden", "session")
    // Local issue failure codes.
    val failureCodes = setOf(
      "exception", "nan", "out_of_range", "blank", "timeout", "crash_on_last_run",
      "golden_mismatch", "cpu_mismatch", "compile_error", "compile_timeout", "load_error", "verify",
      "network", "storage", "other"
    )
    // Compute unit names.
    val computeUnits = setOf("cpuAndNeuralEngine", "cpuAndGPU", "all", "cpuOnly", "npu", "gpu")
    // Thermal state names.
    val thermalStates = setOf(
      "nominal", "fair", "serious", "critical", "none", "light", "moderate", "severe",
      "emergency", "shutdown"
    )
    /**
     * Accepts 1 to 24 characters, and the first must be a letter or digit.
     */
    val identifierPattern: Pattern = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9_.-]{0,23}\$")

    // All local issue kind categories, the reported ones included.
    @JvmField val allKinds = setOf(
      "engine_failed", "model_load", "checksum_mismatch", "signature_invalid", "update_failed",
      "fallback", "self_test_failed", "audio_input", "other"
    ) + reportedKinds

    @JvmStatic fun trimToLimit(list: List<Map<String, Any?>>): List<Map<String, Any?>> {
      if (list.size <= 32) return list
      val kept = list.toMutableList()
      var i = 0
      // Evict the oldest unpinned records first; pinned ones are kept.
      while (kept.size > 32 && i < kept.size) {
        // After a removal, index i is not advanced, because the next record has shifted into slot
        // i.
        if (kept[i]["_pin"] == null) kept.removeAt(i) else i++
      }
      return kept
    }
  }
}
