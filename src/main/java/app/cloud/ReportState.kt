package app.cloud

/** Which names a day report may carry: the rules checked, the fallback causes and the token kinds. */
object ReportState {
    /** Rule names are slugs. */
    @JvmField val ruleFilter = RuleFilter()
    /** Fallback causes are the Category ids. */
    @JvmField val fallbackNames: List<String> = Category.values().map { it.id }
    /** The token kinds are not in the first commit; none is reported until they are known. */
    @JvmField val tokenNames: List<String> = emptyList()

    class RuleFilter {
        fun isReported(rule: String): Boolean = DailyStore.slugPattern.matches(rule)
    }
}
