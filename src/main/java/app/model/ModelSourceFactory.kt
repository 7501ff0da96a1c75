package app.model

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The context-bound probe ConfigLoader hands to ApiConfig (kind 4): the current network's kind,
 * one of ModelClient.NETWORK_KINDS.
 */
class ModelSourceFactory(@JvmField val context: Context, @JvmField val kind: Int) {
    /** "unmetered", "metered" or "none"; "unknown" without a connectivity service. */
    fun networkType(): String {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return "unknown"
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return "none"
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return "none"
        }
        return if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) "unmetered" else "metered"
    }
}
