package b

/** What a manifest's signature was found to vouch for: its golden tolerance and its raw golden sections. */
data class VerdictFlags(@JvmField val tolerance: Boolean, @JvmField val raw: Boolean)
