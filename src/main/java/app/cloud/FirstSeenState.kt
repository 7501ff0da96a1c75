/*
 * Loads week-tracking state from a JSON file when constructed and writes it back through a
 * temporary file on save. The parser yields numbers as Double, which are narrowed to Long or Int,
 * and any read failure leaves fields empty or null. Callers change the public fields, then call
 * save.
 */
package app.cloud

import java.io.File
import util.Helpers

/**
 * First-seen/active/trend week state, persisted as one JSON object:
 * `{"first": week|null, "active": [weeks], "local": [weeks],
 *   "weeks": {"week": [int, int]}, "trend_week": week|null}`.
 */
internal class FirstSeenState(private val file: File) {
  @JvmField
  var firstWeek: Long? = null
  @JvmField
  val activeWeeks = sortedSetOf<Long>()
  @JvmField
  val localWeeks = sortedSetOf<Long>()
  @JvmField
  val weeks = java.util.TreeMap<Long, IntArray>()
  @JvmField
  var trendWeek: Long? = null

  init {
    try {
      val obj = Helpers.parseJson(file.readText(Charsets.UTF_8)) as Map<*, *>
      firstWeek = (obj["first"] as? Double)?.toLong()
      (obj["active"] as? List<*>)?.forEach { (it as? Double)?.let { n -> activeWeeks.add(n.toLong()) } }
      (obj["local"] as? List<*>)?.forEach { (it as? Double)?.let { n -> localWeeks.add(n.toLong()) } }
      (obj["weeks"] as? Map<*, *>)?.forEach { (key, value) ->
        val list = value as? List<*> ?: return@forEach
        // JSON object keys are strings, so week keys are parsed back to Long, and non-numeric keys
        // are skipped.
        val week = (key as? String)?.toLongOrNull() ?: return@forEach
        // A value list with fewer than two numbers throws here, which ends loading, but fields
        // already read keep their values.
        weeks[week] = intArrayOf((list[0] as Double).toInt(), (list[1] as Double).toInt())
      }
      trendWeek = (obj["trend_week"] as? Double)?.toLong()
    } catch (_: Exception) {
      // missing or corrupt -> start fresh
    }
  }

  fun save() {
    try {
      file.parentFile?.mkdirs()
      val tmp = File("${file.path}.tmp")
      // Long keys become strings for JSON, so 2710 is written as "2710".
      val weeksJson = weeks.entries.associate { (w, v) -> w.toString() to listOf(v[0], v[1]) }
      tmp.writeText(
        Helpers.toJson(
          mapOf(
            "first" to firstWeek,
            "active" to activeWeeks.toList(),
            "local" to localWeeks.toList(),
            "weeks" to weeksJson,
            "trend_week" to trendWeek
          )
        ),
        Charsets.UTF_8
      )
      // If the rename fails, the target is deleted and the rename retried.
      if (!tmp.renameTo(file)) {
        file.delete()
        tmp.renameTo(file)
      }
    } catch (_: Exception) {
      // best-effort
    }
  }
}
