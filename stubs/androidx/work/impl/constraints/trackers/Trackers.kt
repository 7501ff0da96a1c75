// Stand-ins for androidx.work.impl.constraints.trackers.Trackers and NetworkStateTracker.
package androidx.work.impl.constraints.trackers

import android.content.Context

class NetworkStateTracker(val context: Context, val taskExecutor: Any)

/**
 * Trackers start null here, unlike WorkManager's.
 */
class Trackers {
  var context: Context? = null
  var batteryChargingTracker: Any? = null
  var batteryNotLowTracker: Any? = null
  var networkStateTracker: NetworkStateTracker? = null
  var storageNotLowTracker: Any? = null
}
