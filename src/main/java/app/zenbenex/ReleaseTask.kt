package app.zenbenex

import kotlinx.coroutines.CoroutineScope

/**
 * ModelClient.releaseModel's block on the I/O dispatcher, run once the session is closed: with the
 * model no longer held, a model store removal that is still owed is finished now (as when a
 * session ends).
 */
class ReleaseTask(@JvmField val client: ModelClient) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (client.removalOwedMarker().exists()) {
            client.clearDownloadState()
        }
    }
}
