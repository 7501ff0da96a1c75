package app.cloud

/** One model download's day: bytes, finished, failed and resumed downloads, failures by reason. */
class Broken(
    @JvmField var bytes: Long,
    @JvmField var success: Int,
    @JvmField var failed: Int,
    @JvmField var resumed: Int,
    @JvmField val reasons: MutableMap<String, Int>,
) {
    companion object {
        /** The failure reasons a report names, in report order. */
        @JvmField val reasonOrder: List<String> = ReportFormat.reasonNames
    }
}
