package app.source

import app.cloud.AccessErrors
import app.cloud.CloudManager
import app.cloud.TokenPolicy
import app.zenbenex.CacheStore
import app.zenbenex.HttpResponse
import app.zenbenex.HttpTransport
import app.zenbenex.ListenerRegistry
import app.zenbenex.ModelClient
import app.zenbenex.TaskLoader
import app.zenbenex.ZenbenexError

/**
 * The manifest store's two request helpers. Kind 2 (with the client) is the transport model
 * files are loaded with: HttpTransport with the cloud transport's timeouts (5 s connect, 30 s
 * read), ready while the client is open. The cloud form checks the model host's answers: a
 * 401/403 whose code TokenPolicy holds becomes the access error and is held as a CDN refusal;
 * a success clears a CDN refusal. Model file requests carry no token, so none is repeated.
 */
class ModelSourceFactory2 private constructor(
    private val kind: Int,
    private val client: ModelClient?,
    private val cloud: CloudManager?,
) : TaskLoader, CacheStore {

    constructor(kind: Int, client: ModelClient) : this(kind, client, null)

    constructor(cloud: CloudManager) : this(-1, null, cloud)

    private val transport = HttpTransport(5_000, 30_000)

    override fun isReady(): Boolean = client != null && !client.closed

    override fun supportsParallel(): Boolean = true

    override fun load(url: String, headers: java.util.HashMap<*, *>, cancel: ListenerRegistry?): HttpResponse =
        transport.load(url, headers, cancel)

    /** The refusal code of a 401/403 answer that TokenPolicy holds, else null. */
    private fun refusal(code: Int, body: ByteArray): String? {
        if (code != 401 && code != 403) return null
        val reason = try {
            app.cloud.HttpResponse(code, emptyMap(), body).toApiException()?.code
        } catch (e: Exception) {
            null
        } ?: return null
        return if (TokenPolicy.shouldHold(reason, code)) reason else null
    }

    override fun get(code: Int, body: ByteArray): ZenbenexError? {
        val reason = refusal(code, body) ?: return null
        return AccessErrors.forFailure(reason, cloud!!.environment.identity.bundleId)
    }

    override fun contains(code: Int, body: ByteArray): Boolean = false

    override fun put(code: Int, body: ByteArray) {
        val reason = refusal(code, body) ?: return
        cloud!!.holdStore.hold(reason, "cdn")
    }

    override fun clear() {
        val store = cloud?.holdStore ?: return
        if (store.currentFailure()?.scope == "cdn") {
            store.clearRefusal(true)
        }
    }

    override fun close() {
    }

    override fun getMetadata(url: String): Map<String, String> = emptyMap()
}
