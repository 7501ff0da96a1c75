package app.cloud

internal fun clampInt(v: Int, min: Int, max: Int): Int = v.coerceIn(min, max)

internal fun clampLong(v: Long, min: Long, max: Long): Long = v.coerceIn(min, max)

/** Positive counts of the indices in range, keyed by the index as a string, capped at 10,000,000. */
internal fun rangeCounts(counts: IntArray, range: IntRange): Map<String, Int> =
    range.filter { it in counts.indices && counts[it] > 0 }.associate { it.toString() to minOf(counts[it], 10_000_000) }
