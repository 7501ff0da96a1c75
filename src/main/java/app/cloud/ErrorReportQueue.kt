package app.cloud

import util.Helpers
import java.io.File
import java.security.NoSuchAlgorithmException

/**
 * ErrorReportQueue — persistent queue of error reports, kept as errors.json in the given
 * directory.
 *
 * Per-signature daily cap:
 * - days{day: {sig: state}} "queued"/"sent", at most 16 distinct signatures per day;
 *   days more than 7 days before the current day are pruned.
 * - "sent" → skipped for that day.
 * - "queued" → count += 1, first_launch |= new flag, detail refreshed, file saved.
 * - !enabled → false.
 * - Pressure control: queue > 32 → drop oldest (its day mark removed, reported marks kept).
 */
class ErrorReportQueue(dir: File) {

    @JvmField val lock = Any()
    @JvmField val queue = ArrayList<ReportPayload>()
    /** Per-signature daily states: {day → {sig → "queued"|"sent"}}. */
    @JvmField val days = LinkedHashMap<String, LinkedHashMap<String, String>>()
    /** Signatures already reported: ordered [sig, day]. */
    @JvmField val reported = ArrayList<Pair<String, String>>()
    @JvmField val file: File = File(dir, "errors.json")

    /** Whether reporting is enabled; while false, [enqueue] queues nothing and returns false. */
    @Volatile
    @JvmField var enabled: Boolean = true

    /**
     * A single cast failure, such as a missing "day" or "sig", throws and falls to the catch
     * below, so one bad entry discards the whole file rather than only that entry.
     */
    init {
        try {
            if (file.isFile) {
                val obj = Helpers.parseJson(file.readText(Charsets.UTF_8))
                if (obj is Map<*, *>) {
                    for (raw in (obj["queue"] as? List<*> ?: emptyList<Any>())) {
                        val m = raw as? Map<*, *> ?: continue
                        queue.add(
                            ReportPayload(
                                m["day"] as String,
                                m["sig"] as String,
                                m["stage"] as String,
                                m["reason"] as String,
                                m["code"] as String,
                                (m["http_status"] as? Number)?.toInt(),
                                (m["count"] as? Number)?.toInt() ?: 1,
                                m["first_report"] == true,
                                m["first_launch"] == true,
                                m["detail"] as? Map<*, *> ?: emptyMap<Any?, Any?>(),
                            )
                        )
                    }
                    val d = obj["days"]
                    if (d is Map<*, *>) {
                        for ((dayObj, sigsObj) in d) {
                            val cleaned = LinkedHashMap<String, String>()
                            val sigs = sigsObj as? Map<*, *>
                            if (sigs != null) {
                                for ((s, st) in sigs) {
                                    // Signatures or states that are not strings are dropped; the
                                    // day itself is kept, even if it ends up empty.
                                    if (s is String && st is String) cleaned[s] = st
                                }
                            }
                            if (dayObj is String) days[dayObj] = cleaned
                        }
                    }
                    for (pair in (obj["reported"] as? List<*> ?: emptyList<Any>())) {
                        val list = pair as? List<*> ?: continue
                        val sig = list.getOrNull(0) as? String ?: continue
                        val day = list.getOrNull(1) as? String ?: continue
                        reported.add(Pair(sig, day))
                    }
                }
            }
        } catch (e: Exception) {
            // Any load failure starts from an empty state, so a half-read file is never mixed with
            // defaults.
            queue.clear()
            days.clear()
            reported.clear()
        }
    }

    // ── public API ────────────────────────────────────────────────────────────────────────────

    /**
     * Queues an error seen on [occurredDate]. Returns true and saves the file when a new entry
     * was queued; otherwise returns false (disabled, filtered, already sent or queued that day,
     * or over the daily cap).
     */
    @Throws(NoSuchAlgorithmException::class)
    fun enqueue(occurredDate: String, stage: String, reason: String, code: String, httpStatus: Int?,
                firstLaunch: Boolean,
                detail: LinkedHashMap<String, String>): Boolean {
        // All reads and writes of queue, days and reported happen under this lock, including the
        // save() below.
        synchronized(lock) {
            if (!enabled) return false                               // reporting disabled
            // Client-local codes and network failures with no code are never queued, and they do
            // not take a daily slot.
            if (ErrorClassifier.clientErrorReasons.contains(code)
                || (code == "none" && reason == "network")) return false

            val day = occurredDate
            val sig = ErrorClassifier.errorFingerprint(stage, reason, code, httpStatus)
            // Prune daily states older than 7 days.
            val stale = ArrayList<String>()
            // Stale days are pruned before the lookup. A day 8 days earlier is removed; a day
            // exactly 7 days earlier is kept.
            for (d in days.keys) if (ErrorClassifier.daysBetween(d, day) > 7L) stale.add(d)
            for (d in stale) days.remove(d)
            // Per-signature dedup: "sent" → skip for the day, "queued" → update the held entry.
            val byDay = days.getOrPut(day) { LinkedHashMap() }
            when (byDay[sig]) {
                "sent" -> return false
                "queued" -> {
                    // If the queued entry was already dropped, nothing changes and nothing is
                    // saved.
                    val held = queue.firstOrNull { it.day == day && it.sig == sig }
                    if (held != null) {
                        // The count is capped at 100000.
                        held.count = minOf(100000, held.count + 1)
                        held.firstLaunch = held.firstLaunch || firstLaunch
                        held.detail = detail            // refresh detail
                        save()
                    }
                    // Returns false even after an update, because no new entry was added.
                    return false
                }
            }
            // New signature for this day: at most 16 per day.
            if (byDay.size >= 16) return false
            // Reported within the last 90 days → not a first report; otherwise a first report
            // unless the signature is already queued.
            val lastSeen = reported.firstOrNull { it.first == sig }?.second
            // A report within 90 days never counts as a first report. Otherwise it is a first
            // report only when no entry with this signature is queued for any day. For example, a
            // signature last reported 91 days ago with nothing queued gives true.
            val firstReportForSig = if (lastSeen != null && ErrorClassifier.daysBetween(lastSeen, day) <= 90) false
                                    else queue.none { q -> q.sig == sig }

            queue.add(ReportPayload(day, sig, stage, reason, code, httpStatus,
                                1, firstReportForSig, firstLaunch, detail))
            byDay[sig] = "queued"
            // With 33 entries, index 0 is removed. Clearing its day mark lets that signature be
            // queued again on that day. Reported marks stay.
            while (queue.size > 32) {                        // drop oldest with its day mark
                val old = queue.removeAt(0)
                days[old.day]?.remove(old.sig)
            }
            save()
            return true
        }
    }

    // ── fs ─────────────────────────────────────────────────────────────────────────────────────

    /** Writes the queue, day marks and reported signatures as UTF-8 JSON through a temp file. */
    fun save() {
        // Write errors are swallowed. The in-memory state stays as it is and is written again on
        // the next save.
        try {
            file.parentFile?.mkdirs()
            // The JSON is written to a sibling temp file and then renamed, so a partly written
            // file does not overwrite errors.json.
            val tmp = File(file.path + ".tmp")
            val qArr = queue.map { q -> q.toMap() }
            val rArr = reported.map { listOf(it.first, it.second) }
            val root = linkedMapOf<String, Any?>(
                "v" to 1, "queue" to qArr, "days" to days, "reported" to rArr
            )
            tmp.writeText(
                Helpers.toJson(root), Charsets.UTF_8
            )
            // renameTo can fail while the target exists, so the old file is deleted and the rename
            // retried.
            if (!tmp.renameTo(file)) {                              // rename failed: delete and retry
                file.delete()
                tmp.renameTo(file)
            }
        } catch (e: Exception) { /* disk failure is non-fatal */ }
    }

    companion object {
        /**
         * Returns the string stored under [key], or null when it is missing, not a string, or
         * does not match [format].
         */
        @JvmStatic
        fun readString(m: Map<*, *>, key: String, format: Regex?): String? {
            val v = m[key] as? String ?: return null
            // Regex.matches requires the whole value to match. A null format accepts any string.
            if (format != null && !format.matches(v)) return null
            return v
        }
    }
}
