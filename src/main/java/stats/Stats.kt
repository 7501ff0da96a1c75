package stats

/** Small statistics over timing lists. */
object Stats {
    /** The median of the values (the mean of the two middle ones for an even count); 0.0 when empty. */
    @JvmStatic
    fun median(values: List<Double>): Double {
        if (values.isEmpty()) return 0.0
        val sorted = values.sorted()
        val mid = sorted.size / 2
        return if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2.0
    }
}
