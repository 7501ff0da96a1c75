package app.cloud

import util.Helpers
import java.io.File

/**
 * Offline-incidents store backed by `incidents-offline.json`.
 */
@Suppress("UNCHECKED_CAST")
internal class IncidentsOfflineStore(
    dir: File,
    val clock: () -> Long
) {
    @JvmField val offlineFile = File(dir, "incidents-offline.json")

    /**
     * Reads the stored incidents and keeps those whose `at_ms` lies within
     * [INCIDENT_RETENTION_MS] of [nowMs]. Any read or parse failure returns
     * an empty list.
     */
    fun readRecent(nowMs: Long): List<Map<String, Any?>> = try {
        // A missing or malformed file throws and yields an empty list.
        val decoded = Helpers.parseJson(offlineFile.readText(Charsets.UTF_8)) as List<Any?>
        val list = ArrayList<Map<String, Any?>>(decoded.size)
        for (raw in decoded) {
            // A single non-object entry fails the cast, and the whole read returns empty.
            list.add(raw as Map<String, Any?>)
        }
        val kept = ArrayList<Map<String, Any?>>()
        for (map in list) {
            val atMs = map["at_ms"] as? Double
            // Entries without a numeric at_ms are dropped. Future timestamps give a negative age
            // and are kept.
            if (atMs != null && nowMs - atMs.toLong() <= INCIDENT_RETENTION_MS) {
                kept.add(map)
            }
        }
        kept
    } catch (e: Exception) {
        emptyList()
    }

    companion object {
        /** Shared lock object. */
        @JvmField val lock = Any()

        /**
         * 7 × 86,400,000 = 604,800,000 ms.
         */
        private val INCIDENT_RETENTION_MS: Long = 7L * 86_400_000L
    }
}
