/*
 * Holds a fixed set of config fields and two volatile flags, and derives lookup maps from the
 * untyped overrides and attributes values when the object is constructed. Overrides become
 * per-name ConfigRecord entries through strict parsing: any unexpected key or value drops that
 * name's record. Attributes become GoldenTolerance entries and a string form of them for logging.
 * tokenEdits and tokenDiffLabels drop keys that fail the header check, but diffsByWord keeps every
 * String key and maps it to null when parsing fails. The companion holds shared regex patterns and
 * a platform list.
 */
package app.zenbenex

import events.EventBridge
import app.support2.SupportUtils
import app.util.AppUtils

class ConfigSnapshot(
    @JvmField val schemaVersion: Int,
    @JvmField val title: String,
    @JvmField val source: String,
    @JvmField val description: String,
    @JvmField val category: String,
    @JvmField val minCount: Int,
    @JvmField val maxCount: Int,
    @JvmField val name: String,
    @JvmField val shortName: String,
    @JvmField val build: String,
    @JvmField val entries: List<String>,
    @JvmField val extras: List<FileEntry>,
    @JvmField val language: String?,
    @JvmField val attributes: Any?,
    @JvmField val dialect: String?,
    @JvmField val overrides: Any?,
    @JvmField val script: String,
    @JvmField val metadata: EncryptionInfo?
) {
    @Volatile
    var loaded = false

    @Volatile
    var updating = false

    /**
     * The source is followed by shortName left-padded with zeros to five characters. For example,
     * source "a" and shortName "42" give "a00042", and names of five or more characters stay as
     * they are.
     */
    val label: String by lazy {
        "$source${shortName.padStart(5, '0')}"
    }

    /** Tolerance records parsed from [overrides], keyed by validated name. */
    val tokenEdits = (overrides as? Map<*, *>)?.entries
        ?.mapNotNull { (k, v) ->
            val kStr = (k as? String)?.takeIf { SupportUtils.isAsciiPrintableHeader(it) } ?: return@mapNotNull null
            val record = parseRecord(v) ?: return@mapNotNull null
            kStr to record
        }?.toMap() ?: emptyMap()

    /** Golden tolerances parsed from [attributes], keyed by name. */
    val diffsByWord = when (attributes) {
        is Map<*, *> -> attributes.entries
            .filter { it.key is String }
            .associate { (it.key as String) to parseGolden(it.value) }
        // Null attributes give null here, unlike the other two maps, which fall back to an empty
        // map.
        null -> null
        else -> emptyMap()  // attributes that are not a map give an empty map
    }

    /** A compact list of per golden tolerance labels for logging. */
    val tokenDiffLabels = (attributes as? Map<*, *>)?.entries
        ?.mapNotNull { (k, v) ->
            val kStr = (k as? String)?.takeIf { SupportUtils.isAsciiPrintableHeader(it) } ?: return@mapNotNull null
            parseGolden(v)?.let { golden ->
                kStr to "${golden.tokenDiffs} ${golden.siteFlagDiffs} ${golden.wordFlagDiffs}"
            }
        }?.toMap() ?: emptyMap<String, String>()

    /**
     * Returns null, which drops the whole record, if any key is not a String or any value is not a
     * map. Key "attr" must hold exactly p_mean. Every other key must match KEY_PATTERN and hold
     * exactly token_edits, lp_mean and lp_p99.
     */
    private fun parseRecord(v: Any?): ConfigRecord? {
        val map = v as? Map<*, *> ?: return null
        val heads = mutableMapOf<String, HeadTolerance>()
        var attr: Double? = null

        for ((k, headData) in map) {
            val key = k as? String ?: return null
            val tol = headData as? Map<*, *> ?: return null

            if (key == "attr") {
                if (tol.keys != setOf("p_mean")) return null
                attr = EventBridge.toDoubleOrDefault(tol["p_mean"], 1.0) ?: return null
                continue
            }

            if (!key.matches(ConfigRecord.KEY_PATTERN)) return null
            val expectedKeys = setOf("token_edits", "lp_mean", "lp_p99")
            if (tol.keys != expectedKeys) return null

            val de = tol["token_edits"] as? Double ?: return null
            // token_edits must be a Double holding a whole number from 0 to 1e6. So 3.0 is kept as
            // 3, while 2.5 or -1.0 reject the record, and a value not typed as Double fails the
            // cast.
            if (de < 0.0 || de > 1e6 || de != Math.floor(de)) return null

            val lm = EventBridge.toDoubleOrDefault(tol["lp_mean"], 30.0) ?: return null
            val lp = EventBridge.toDoubleOrDefault(tol["lp_p99"], 30.0) ?: return null
            heads[key] = HeadTolerance(de.toInt(), lm, lp)
        }
        return ConfigRecord(heads, attr)
    }

    /**
     * All three counts are required, and a null from any lookup rejects the entry.
     */
    private fun parseGolden(v: Any?): GoldenTolerance? {
        val map = v as? Map<*, *> ?: return null
        val edits = AppUtils.getIntFromMap("token_diffs", map) ?: return null
        val siteFlags = AppUtils.getIntFromMap("site_flag_diffs", map) ?: return null
        val wordFlags = AppUtils.getIntFromMap("word_flag_diffs", map) ?: return null
        return GoldenTolerance(edits, siteFlags, wordFlags)
    }

    companion object {
        @JvmField val PLATFORMS = listOf("android", "apple", "web", "native")
        @JvmField val VERSION_PATTERN = Regex("^[0-9]+\\.[0-9]+\\.[0-9]+$")
        @JvmField val KEY_ID_PATTERN = Regex("^[0-9a-f]{32}$")
        @JvmField val SHA256_PATTERN = Regex("^[0-9a-f]{64}$")
        @JvmField val NON_BLANK_PATTERN = Regex("^\\S+$")
    }
}
