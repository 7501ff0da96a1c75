package app.lifecycle

import app.zenbenex.DownloadObserver
import app.zenbenex.ListenerRegistry2

/** A cleanup the client runs when it closes: kind 9 unregisters its telemetry observer [target]. */
class ClosingAction(private val kind: Int, private val target: Any?) : () -> Unit {
    override fun invoke() {
        when (kind) {
            9 -> ListenerRegistry2.listeners.remove(target as DownloadObserver)
            else -> throw IllegalStateException("no cleanup of kind $kind")
        }
    }
}
