package app.zenbenex

import app.cloud.CloudManager
import kotlin.jvm.internal.Lambda

/**
 * The client's two-argument callbacks. Kind 0 is the core lease's error report: (stage, code) goes
 * to the cloud's error reports, as the cloud reports its own bad requests.
 */
class CacheEventHandler(private val owner: ModelClient, private val kind: Int) : Lambda<Any?>(2), (String, String) -> Any? {
    override fun invoke(stage: String, code: String): Any? {
        when (kind) {
            0 -> CloudManager.reportError(owner.runtime, stage, code, null, 28)
            else -> throw IllegalStateException("no callback of kind $kind")
        }
        return Unit
    }
}
