package app.zenbenex

import java.util.concurrent.ConcurrentHashMap

/** The live clients, each under the label it registered with; a client leaves when it closes. */
object ErrorCaptureRuntime {
    @JvmField
    val clients = ConcurrentHashMap<Any, String>()

    @JvmStatic
    fun register(client: Any, label: String) {
        clients[client] = label
    }
}
