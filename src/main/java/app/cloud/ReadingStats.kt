package app.cloud

/**
 * The day's reading ("m40") stats: ayahs read in the app by surah and by juz, judged and correct
 * ayahs by surah, speech per hour of day, take and session lengths, repeats, recited takes by
 * outcome, lease answers, the learner's state, judged counts and judged/correct counts by tenure.
 */
class ReadingStats {
    @JvmField val appSurah = IntArray(115)
    @JvmField val juz = IntArray(31)
    @JvmField val judgedSurah = IntArray(115)
    @JvmField val correctSurah = IntArray(115)
    @JvmField val hourSpeechMs = LongArray(24)
    @JvmField var appAyahs = 0
    @JvmField var repeatAyahs = 0
    @JvmField var leaseOk = 0
    @JvmField val takeSeconds = LinkedHashMap<String, Int>()
    @JvmField val sessionSeconds = LinkedHashMap<String, Int>()
    @JvmField val recitedTakes = LinkedHashMap<String, Int>()
    @JvmField val leaseFailed = LinkedHashMap<String, Int>()
    @JvmField val judged = LinkedHashMap<String, Int>()
    @JvmField val tenure = LinkedHashMap<String, IntArray>()
    @JvmField var learner: MutableMap<String, Int>? = null
    @JvmField var learnerGap: String? = null
    @JvmField var streak: String? = null
    @JvmField var trend: String? = null
    @JvmField val recitedIds = LinkedHashSet<Long>()
    @JvmField var learnerDone = false
    /** Sessions with no health answer, and health answers by value (unknown values as "other"). */
    @JvmField var missingCount = 0
    @JvmField val healthCounts = LinkedHashMap<String, Int>()

    /** The form parseDayReport reads back under "m40". */
    fun toJsonObject(): LinkedHashMap<String, Any?> {
        fun counts(a: IntArray) = a.withIndex().filter { it.value != 0 }.associate { it.index.toString() to it.value }
        val m = linkedMapOf<String, Any?>()
        m["app_ayahs"] = appAyahs
        m["app_surah"] = counts(appSurah)
        m["juz"] = counts(juz)
        m["judged_surah"] = counts(judgedSurah)
        m["correct_surah"] = counts(correctSurah)
        m["hour_speech_ms"] = hourSpeechMs.withIndex().filter { it.value != 0L }.associate { it.index.toString() to it.value }
        m["take_s"] = LinkedHashMap(takeSeconds)
        m["session_s"] = LinkedHashMap(sessionSeconds)
        m["recited_takes"] = LinkedHashMap(recitedTakes)
        m["lease_failed"] = LinkedHashMap(leaseFailed)
        m["judged"] = LinkedHashMap(judged)
        m["repeat_ayahs"] = repeatAyahs
        m["lease_ok"] = leaseOk
        learner?.let { m["learner"] = LinkedHashMap(it) }
        learnerGap?.let { m["learner_gap"] = it }
        streak?.let { m["streak"] = it }
        trend?.let { m["trend"] = it }
        m["tenure"] = tenure.mapValues { listOf(it.value[0], it.value[1]) }
        m["recited_ids"] = recitedIds.toList()
        m["learner_done"] = learnerDone
        return m
    }

    companion object {
        /** The judged counts the review records, in report order. */
        @JvmField val judgedBuckets: List<String> = listOf("ayahs", "correct", "incorrect", "mistakes", "first", "repeat",
            "first_correct", "repeat_correct", "measured", "unpaired")
        // The following name lists are not in the first commit; a group whose names are unknown is
        // left out of the report.
        @JvmField val takeBuckets: List<String> = emptyList()
        @JvmField val sessionBuckets: List<String> = emptyList()
        /** The take outcomes and tenure segments ReviewTask (kind 1) counts, in the order it names them. */
        @JvmField val recitedTakeBuckets: List<String> = listOf("measured", "context", "app", "none", "recovered")
        @JvmField val leaseFailureReasons: List<String> = emptyList()
        @JvmField val tenureOrder: List<String> = listOf("w1", "w2_4", "m2_3", "later")
        /** The health answers counted by name; the list is not in the first commit. */
        @JvmField val healthKeys: Set<String> = emptySet()
        /** Take and session length buckets (seconds) as the review fills them; limits not in the first commit. */
        @JvmField val lengthEdges = DoubleArray(0)
        @JvmField val lengthLabels: List<String> = takeBuckets
        @JvmField val durationEdges = DoubleArray(0)
        @JvmField val durationLabels: List<String> = sessionBuckets

        /** Adds n to map[key] (absent counts as 0). */
        @JvmStatic fun bump(map: MutableMap<String, Int>, key: String, n: Int) {
            map[key] = (map[key] ?: 0) + n
        }

        /** A JSON number (Double) as an Int; anything else is 0. */
        @JvmStatic fun toInt(o: Any?): Int = (o as? Double)?.toInt() ?: 0

        /** Copies map[key] (index string to number) into the array, skipping indices out of range. */
        @JvmStatic fun copyIntArray(map: Map<String, Any?>, key: String, target: IntArray) {
            @Suppress("UNCHECKED_CAST")
            val source = map[key] as? Map<String, Any?> ?: return
            for ((k, v) in source) {
                val i = k.toIntOrNull() ?: continue
                if (i in target.indices) target[i] = toInt(v)
            }
        }

        /** Copies map[key] (name to number) into target. */
        @JvmStatic fun copyIntNumbers(map: Map<String, Any?>, key: String, target: MutableMap<String, Int>) {
            @Suppress("UNCHECKED_CAST")
            val source = map[key] as? Map<String, Any?> ?: return
            for ((k, v) in source) target[k] = toInt(v)
        }
    }
}
