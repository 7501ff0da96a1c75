/*
 * Reads and writes the JSON files that describe a recording session folder, and loads localized
 * string decks from bundled resources through a cache. The codec recorded in session.json or
 * capture.json decides the segment extension, pre-skip and sample rate used by the other methods.
 * Each audio segment seg-NNNNN has a sibling JSON marker holding its size, SHA-256 and final
 * granule, and readSegments collects these markers in index order. repairSession adds markers that
 * are missing after a crash by cutting torn Ogg data, then derives the duration, trims takes.json
 * and writes end.json. Every JSON write goes through writeJsonAtomic's temp file and rename.
 */
package app.audio2

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import ogg.OggStream.crc32Ogg
import util.Helpers.parseJson
import util.Helpers.toJson
import kotlin.math.round

// On-disk session layout builders/readers.
object SessionFiles {

    // ------------------------------------------------------------------
    // Deck loading
    // ------------------------------------------------------------------

    @JvmStatic
    fun forLanguage(code: String): LocalizedStrings {
        // English never reads a resource and returns the default deck directly; any other code
        // falls back to the default when no valid deck is found.
        if (code == "en") return defaultDeck()
        return load(code) ?: defaultDeck()
    }

    // Cached deck for the language, or the bundled one parsed on first use.
    @JvmStatic
    fun load(code: String): LocalizedStrings? {
        (LocalizedStrings.cache[code] as LocalizedStrings?)?.let { return it }
        val text = LocalizedStrings::class.java.getResourceAsStream("/ai/quaroren/tajweedformer/sharing_copy/$code.json")
            ?.use { it.readBytes().toString(Charsets.UTF_8) } ?: return null
        // Any parse error, including a missing field or a wrong format tag, yields null. Failures
        // are not cached, so each later call reads and parses the resource again.
        val deck = try { parseDeck(text) } catch (_: Exception) { null } ?: return null
        LocalizedStrings.cache[code] = deck
        return deck
    }

    @JvmStatic
    fun defaultDeck(): LocalizedStrings = LocalizedStrings.`defaultInstance$delegate`.value as LocalizedStrings

    @JvmStatic
    fun parseDeck(text: String): LocalizedStrings {
        // The JSON parser gives numbers as Double, hence the Double casts below; lang, version and
        // consent_version must be strings or the cast throws.
        val root = parseJson(text) as Map<String, Any?>
        require(root["format"] == "quaroren.sharing-copy/1") { "not a quaroren.sharing-copy/1 deck" }
        @Suppress("UNCHECKED_CAST")
        val strings = root["strings"] as Map<String, Any?>
        val stringsMap = LinkedHashMap<String, Any?>()
        // Only string values are copied, so nested objects such as impact.minutes are left out
        // here and read separately below.
        for ((k, v) in strings) {
            if (v is String) stringsMap[k] = v
        }
        // Non-string entries are skipped, and a missing impact.minutes object gives an empty map.
        val impactMinutes = (strings["impact.minutes"] as? Map<String, Any?>)
            ?.mapNotNull { (k, v) -> (v as? String)?.let { k to it } }
            ?.toMap() ?: emptyMap<String, String>()
        // The hadith flag passed below is true only when hadith_source exists and has both
        // verified_at and url as strings.
        val hadith = root["hadith_source"] as? Map<String, Any?>
        val consentVersion = root["consent_version"] as String
        return LocalizedStrings(
            root["lang"] as String,
            root["version"] as String,
            consentVersion,
            (root["delete_days"] as? Double)?.toInt() ?: 0,
            root["dir"] == "rtl",
            stringsMap,
            impactMinutes,
            hadith != null &&
                hadith["verified_at"] is String && hadith["url"] is String,
            root["delete_timing"] as? String,
            consentVersion,
            emptyMap<String, String>(),
        )
    }

    // ------------------------------------------------------------------
    // Codec-aware reading
    // ------------------------------------------------------------------

    @JvmStatic
    fun usesFlac(folder: File): Boolean {
        // An audio object in session.json wins whenever it is present, and a missing codec key
        // there gives false; capture.json is read only when that object is absent.
        val audio = readJsonMap(File(folder, "session.json"))?.get("audio") as? Map<*, *>
        if (audio != null) return audio["codec"] == "flac"
        return readJsonMap(File(folder, "capture.json"))?.get("codec") == "flac"
    }

    @JvmStatic
    fun segmentExtension(folder: File): String = if (usesFlac(folder)) ".oga" else ".opus"

    @JvmStatic
    fun preSkip(folder: File): Long {
        // FLAC sessions use no pre-skip; otherwise capture.json's preSkip is used, defaulting to
        // 312 when it is absent or not a number.
        if (usesFlac(folder)) return 0
        return (readJsonMap(File(folder, "capture.json"))?.get("preSkip") as? Double)?.toLong() ?: 312
    }

    @JvmStatic
    fun sampleRate(folder: File): Int {
        // For FLAC, session.json's audio.sample_rate is tried first, then capture.json's rate. Any
        // other codec, or a missing or non-positive value, gives 48000.
        if (usesFlac(folder)) {
            val session = readJsonMap(File(folder, "session.json"))
            @Suppress("UNCHECKED_CAST")
            val audio = session?.get("audio") as? Map<String, Any?>
            var rate = audio?.get("sample_rate") as? Double
            if (rate == null) {
                rate = readJsonMap(File(folder, "capture.json"))?.get("rate") as? Double
            }
            rate?.toInt()?.let { if (it > 0) return it }
        }
        return 48000
    }

    @JvmStatic
    fun readSegments(folder: File): List<SegmentMarker> {
        // listFiles returns null for a missing or unreadable folder, which gives an empty list.
        val files = folder.listFiles()?.filter {
            it.name.startsWith("seg-") && it.name.endsWith(".json")
        } ?: emptyList()
        return files.mapNotNull { f ->
            val map = readJsonMap(f) ?: return@mapNotNull null
            // A marker without a numeric n is skipped; other missing fields default to 0, an empty
            // hash or a null bitrate. Sorting by index makes the last entry the highest-numbered
            // segment.
            val n = (map["n"] as? Double)?.toInt() ?: return@mapNotNull null
            SegmentMarker(
                n,
                (map["bytes"] as? Double)?.toLong() ?: 0L,
                map["sha256"] as? String ?: "",
                (map["granule"] as? Double)?.toLong() ?: 0L,
                (map["bitrate"] as? Double)?.toInt(),
            )
        }.sortedBy { it.index }
    }

    @JvmStatic
    fun readEndInfo(folder: File): SegmentEnd? {
        // Missing fields default to 0 ms and not completed.
        val map = readJsonMap(File(folder, "end.json")) ?: return null
        return SegmentEnd(
            (map["durationMs"] as? Double)?.toInt() ?: 0,
            map["completed"] as? Boolean ?: false,
        )
    }

    @JvmStatic
    fun readJsonMap(f: File): Map<String, Any?>? =
        try {
            // Read failures, malformed JSON and a top-level value that is not an object all return
            // null.
            parseJson(f.readText(Charsets.UTF_8)) as? Map<String, Any?>
        } catch (_: Exception) {
            null
        }

    // ------------------------------------------------------------------
    // Segment metadata writing
    // ------------------------------------------------------------------

    @JvmStatic
    fun writeSegment(folder: File, n: Int, granule: Long, bitrate: Int?) {
        // The number is zero-padded to five digits, so n = 7 gives seg-00007.opus, or
        // seg-00007.oga for FLAC.
        val segFile = File(folder, "seg-%05d".format(n) + segmentExtension(folder))
        // Size and SHA-256 of the segment; null when it cannot be read.
        val result: Pair<Long, String>? = try {
            // The size is counted from the bytes read while hashing, not taken from file metadata.
            val md = MessageDigest.getInstance("SHA-256")
            FileInputStream(segFile).use { s ->
                val buf = ByteArray(65536)
                var total = 0L
                while (true) {
                    val read = s.read(buf)
                    if (read < 0) break
                    md.update(buf, 0, read)
                    total += read
                }
                Pair(total, md.digest().joinToString("") { "%02x".format(it) })
            }
        } catch (_: Exception) {
            null
        }
        // Any read failure, including a missing segment file, becomes an IOException, and no
        // marker is written.
        val (bytes, sha) = result ?: throw IOException("no segment $n")
        val map = linkedMapOf<String, Any?>(
            "n" to n,
            "bytes" to bytes,
            "sha256" to sha,
            "granule" to granule,
        )
        // When the bitrate is unknown the key is left out rather than written as null.
        bitrate?.let { map["bitrate"] = it }
        writeJsonAtomic(File(folder, "seg-%05d".format(n) + ".json"), map)
    }

    // ------------------------------------------------------------------
    // takes.json
    // ------------------------------------------------------------------

    @JvmStatic
    fun readTakes(folder: File): ArrayList<Take>? {
        // An entry that breaks any rule rejects the whole file with null instead of being dropped
        // alone.
        val root = readJsonMap(File(folder, "takes.json")) ?: return null
        val arr = root["takes"] as? List<*> ?: return null
        val takes = ArrayList<Take>(arr.size)
        for (item in arr) {
            val m = item as? Map<String, Any?> ?: return null
            val start = m["start_ms"] as? Double ?: return null
            // start_ms must be a non-negative whole number, and gap_ms a whole number from 0 to
            // 60000.
            if (start != round(start) || start < 0) return null
            val gap = m["gap_ms"] as? Double ?: return null
            if (gap != round(gap) || gap < 0 || gap > 60000) return null
            // The first take must start within 5000 ms and have a zero gap; each later take must
            // start strictly after the previous one.
            if (takes.isEmpty()) {
                if (start > 5000 || gap.toInt() != 0) return null
            } else {
                if (start.toLong() <= takes.last().startMs) return null
            }
            takes.add(Take(start.toLong(), gap.toInt()))
        }
        // A single take also yields null.
        return if (takes.size in 2..256) takes else null
    }

    @JvmStatic
    fun takesToJson(takes: List<Take>): LinkedHashMap<String, Any?> {
        val arr = takes.map { linkedMapOf<String, Any?>("start_ms" to it.startMs, "gap_ms" to it.gapMs) }
        return linkedMapOf("takes" to arr)
    }

    @JvmStatic
    fun trimTakes(folder: File, durationMs: Long) {
        val takesFile = File(folder, "takes.json")
        if (!takesFile.exists()) return
        // An invalid takes.json reads as empty, so it gets deleted below, as does any file left
        // with fewer than two takes.
        val old = readTakes(folder) ?: emptyList()
        // With durationMs 10000, starts of 0, 4000 and 10000 keep only the first two.
        val kept = old.filter { it.startMs < durationMs }
        try {
            if (kept.size < 2) {
                takesFile.delete()
                return
            }
            // The file is rewritten only when at least one take was dropped.
            if (kept.size < old.size) {
                writeJsonAtomic(File(folder, "takes.json"), takesToJson(kept))
            }
        } catch (_: Exception) {
            // A failed rewrite is ignored.
        }
    }

    // ------------------------------------------------------------------
    // Crash repair
    // ------------------------------------------------------------------

    @JvmStatic
    fun repairSession(folder: File): Boolean {
        // Without capture.json the folder cannot be repaired, so it is deleted entirely.
        val capture = readJsonMap(File(folder, "capture.json"))
        if (capture == null) {
            folder.deleteRecursively()
            return false
        }
        val preSkip = preSkip(folder)
        val rate = sampleRate(folder)
        val ext = segmentExtension(folder)
        // Entries are looked up by segment number minus one; non-numeric entries become null.
        val plannedBitrates = (capture["bitrates"] as? List<*>)?.map { (it as? Double)?.toInt() } ?: emptyList()

        var segments = readSegments(folder)
        val existing = segments.map { it.index }.toSet()
        val orphans = folder.listFiles()
            ?.filter { it.name.startsWith("seg-") && it.name.endsWith(ext) }
            ?.mapNotNull { f ->
                val digits = f.name.substring("seg-".length, f.name.length - ext.length)
                // The number part must be at least five decimal digits, so seg-00012.opus gives 12
                // while seg-12.opus is ignored.
                if (digits.length >= 5 && digits.all { it.isDigit() }) digits.toIntOrNull() else null
            }
            ?.filter { it !in existing }
            ?.sorted() ?: emptyList()

        for (n in orphans) {
            val url = File(folder, "seg-%05d".format(n) + ext)
            // An unreadable file counts as empty and so is deleted below.
            val data = try { url.readBytes() } catch (_: Exception) { ByteArray(0) }
            var offset = 0
            var lastGranule = 0L
            // Walk the complete Ogg pages whose CRC matches.
            while (offset + 27 <= data.size &&
                data[offset] == 0x4F.toByte() &&
                data[offset + 1] == 0x67.toByte() &&
                data[offset + 2] == 0x67.toByte() &&
                data[offset + 3] == 0x53.toByte()
            ) {
                // Byte 26 of an Ogg page header is the lacing count. The header is 27 bytes plus
                // one lacing byte per segment, and the body length is the sum of those lacing
                // bytes.
                val segCount = data[offset + 26].toInt() and 0xFF
                val headerEnd = offset + 27 + segCount
                if (headerEnd > data.size) break
                var bodyLen = 0
                for (i in 0 until segCount) bodyLen += data[offset + 27 + i].toInt() and 0xFF
                val pageEnd = headerEnd + bodyLen
                if (pageEnd > data.size) break
                val stored = (0 until 4).fold(0) { acc, i ->
                    acc or ((data[offset + 22 + i].toInt() and 0xFF) shl (8 * i))
                }
                // The walk stops at the first page with a CRC mismatch, at a truncated page, or
                // where the capture pattern is missing.
                if (crc32Ogg(data, offset, pageEnd) != stored) break
                var granule = 0L
                // Bytes 6 to 13 hold the little-endian granule position, and the granule of the
                // last valid page becomes the segment's granule.
                for (i in 0 until 8) granule = granule or (data[offset + 6 + i].toLong() and 0xFF shl (8 * i))
                lastGranule = granule
                offset = pageEnd
            }
            // A file without a single valid page holds nothing usable and is removed.
            if (offset == 0) {
                url.delete()
            } else {
                // Cut off the torn tail after the last valid page.
                if (offset < data.size) {
                    RandomAccessFile(url, "rw").use { it.setLength(offset.toLong()) }
                }
                try {
                    // writeSegment hashes the truncated file, so the marker matches what remains
                    // on disk.
                    writeSegment(folder, n, lastGranule, plannedBitrates.getOrNull(n - 1))
                } catch (_: Exception) {
                    // The segment stays on disk but unindexed.
                }
            }
        }

        // Rebuild duration from the segment index.
        segments = readSegments(folder)
        // If no segment is left, the whole session folder is deleted.
        val finalGranule = segments.lastOrNull()?.granule ?: run {
            folder.deleteRecursively()
            return false
        }
        // Granule 480312, pre-skip 312 and 48000 Hz give 480000 * 1000 / 48000 = 10000 ms; a
        // granule below the pre-skip clamps to 0.
        val durationMs = maxOf(0L, finalGranule - preSkip) * 1000 / rate.toLong()
        // Drop take marks past the repaired duration.
        trimTakes(folder, durationMs)
        // A repaired session is always marked not completed.
        writeJsonAtomic(File(folder, "end.json"), linkedMapOf("durationMs" to durationMs.toInt(), "completed" to false))
        return true
    }

    // ------------------------------------------------------------------
    // Writing helpers
    // ------------------------------------------------------------------

    @JvmStatic
    fun writeCapture(folder: File, preSkip: Int, bitrates: List<Int?>, consent: Int, rate: Int?) {
        val map = linkedMapOf<String, Any?>(
            "preSkip" to preSkip,
            "bitrates" to bitrates,
            "consent" to consent,
        )
        // A rate marks the capture as FLAC; without one no codec key is written.
        if (rate != null) {
            map["codec"] = "flac"
            map["rate"] = rate
        }
        writeJsonAtomic(File(folder, "capture.json"), map)
    }

    @JvmStatic
    fun writeJsonAtomic(f: File, map: LinkedHashMap<String, Any?>) {
        // The temp file sits beside the target, so the rename stays within one directory.
        val tmp = File(f.parentFile, f.name + ".tmp")
        tmp.writeText(toJson(map))
        // When the rename cannot replace the target, delete it and retry once.
        if (!tmp.renameTo(f)) {
            // Between this delete and the retry the target does not exist; if the retry also
            // fails, the temp file remains and an exception is thrown.
            f.delete()
            if (!tmp.renameTo(f)) throw IOException("cannot write ${f.name}")
        }
    }
}
