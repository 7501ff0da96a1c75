package app.cloud

/**
 * What the app gives the cloud runtime: its SDK key (null or unrecognised means no network jobs
 * run), the API base URL, the raw Ed25519 public keys a signed config must verify against, and
 * whether issue reports are sent.
 */
class CloudOptions @JvmOverloads constructor(
    @JvmField val key: String?,
    @JvmField val apiUrl: String,
    @JvmField val trustedKeys: List<ByteArray>,
    @JvmField val issueReports: Boolean = true,
)
