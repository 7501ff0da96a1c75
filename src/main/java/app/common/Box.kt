package app.common

import android.content.Context
import app.cloud.ConfigFetcher
import app.cloud.DeliveryScheduler
import app.cloud.UrlTransport

/** The cloud runtime's parts ConfigLoader builds by kind: 6 is the plain HTTP transport. */
fun Box(kind: Int): ConfigFetcher = when (kind) {
    6 -> UrlTransport()
    else -> throw IllegalArgumentException("no transport of kind $kind")
}

/** Kind 4 is the upload scheduler bound to the app's context. */
fun Box(context: Context, kind: Int): DeliveryScheduler = when (kind) {
    4 -> DeliveryScheduler(context)
    else -> throw IllegalArgumentException("no scheduler of kind $kind")
}
