// Stand-in for WorkManager's broadcast constraint trackers (R8-merged: kind 0 BatteryChargingTracker, 1
// BatteryNotLowTracker, 2 StorageNotLowTracker).
package app.constraints

import android.content.Context

class BroadcastTracker(val context: Context, val taskExecutor: Any, val kind: Int)
