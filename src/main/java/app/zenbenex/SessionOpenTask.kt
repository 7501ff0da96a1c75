package app.zenbenex

import ai.quaroren.tajweedformer.core.FailoverEvent
import ai.quaroren.tajweedformer.core.StatusHolder
import ai.quaroren.tajweedformer.core.SuspendRunner

/**
 * The client's session blocks; [kind] selects the body.
 * - 0 (ModelDownloadWorker, through runBlocking): resumes the stored download and answers DONE;
 *   a failure propagates for the worker to map to a retry or to giving up.
 * - 1 (ModelClient.ensureSession, through SuspendRunner.run): opens the session (a ModelLoader) for
 *   the requested build version (FailoverEvent case 3), with the attempt's state as the thread's
 *   state so a lease the opening takes is seen by the retry.
 */
class SessionOpenTask(
    @JvmField val client: ModelClient,
    @JvmField val requested: String?,
    @JvmField val kind: Int,
) : suspend (Any?) -> Any? {
    constructor(client: ModelClient, requested: String?) : this(client, requested, 1)

    override suspend fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            client.downloadWhenReady { _, _ -> }
            RetryOutcome.DONE
        }
        else -> {
            val open = FailoverEvent(3, client, requested)
            if (p1 is StatusHolder) SuspendRunner.runWithContext(p1) { open.invoke() } else open.invoke()
        }
    }
}
