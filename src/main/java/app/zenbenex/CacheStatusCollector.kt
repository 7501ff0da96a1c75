package app.zenbenex

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.platform.ZenbenexBridge
import org.json.JSONObject

/** The SDK state the "status" call of the tajweedformer channel answers with. */
class CacheStatus(
    /** A lease is held (valid or in grace). */
    @JvmField val accepted: Boolean,
    /** The lease state when no lease is held, else null. */
    @JvmField val reason: String?,
    /** The version of the model build on the device, null when there is none. */
    @JvmField val buildVersion: String?,
    /** One of ModelClient.NETWORK_KINDS. */
    @JvmField val connection: String,
    /** The code of the client's last error. */
    @JvmField val lastError: String?,
    /** The core's status map (key store, lease, core version). */
    @JvmField val core: Map<String, Any?>,
) {
    fun toJson(): String = JSONObject(
        linkedMapOf<String, Any?>(
            "accepted" to accepted, "reason" to reason, "build" to buildVersion,
            "connection" to connection, "lastError" to lastError, "core" to JSONObject(core),
        ),
    ).toString()
}

/** Collects what the status call reports about a client. */
object CacheStatusCollector {
    @JvmStatic
    fun collect(client: ModelClient): CacheStatus {
        val core: Map<String, Any?> = try { client.requireCore().status() } catch (_: Exception) { mapOf("lease" to "none") }
        val lease = core["lease"] as String?
        val accepted = lease == "valid" || lease == "grace"
        val version = try { client.currentVersion() } catch (_: Exception) { null }
        return CacheStatus(accepted, if (accepted) null else lease, version, connection(), client.lastErrorCode, core)
    }

    /** unmetered, metered or none for the active network; unknown when it can't be told. */
    private fun connection(): String = try {
        val cm = ZenbenexBridge.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val caps = cm?.let { it.getNetworkCapabilities(it.activeNetwork) }
        when {
            cm == null -> "unknown"
            caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> "none"
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) -> "unmetered"
            else -> "metered"
        }
    } catch (_: Exception) {
        "unknown"
    }
}
