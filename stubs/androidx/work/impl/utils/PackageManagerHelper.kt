// Stand-in for androidx.work.impl.utils.PackageManagerHelper: turns a component of this app on or off.
package androidx.work.impl.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

object PackageManagerHelper {
  @JvmStatic
  fun setEnabled(context: Context, klazz: Class<*>, enabled: Boolean) {
    val state = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
    context.packageManager.setComponentEnabledSetting(ComponentName(context, klazz.name), state, PackageManager.DONT_KILL_APP)
  }
}
