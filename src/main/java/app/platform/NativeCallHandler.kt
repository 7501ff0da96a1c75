/*
 * Serves two Flutter method channels, chosen by kind at construction. Kind 0 inspects or clears a
 * JSON array of scheduled notifications kept in SharedPreferences. Any other kind answers a
 * capability query with total memory and processor count. Method names the channel does not serve
 * get notImplemented.
 */
package app.platform

import android.content.Context
import com.obbelor.masahiflibya.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray

/** Serves two method channels; [kind] selects which one. */
class NativeCallHandler(
    val activity: MainActivity,
    val kind: Int,
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            0 -> { // scheduled-notification store (health / clear)
                // The preferences file and the key inside it share the same name string.
                val prefs = activity.getSharedPreferences("scheduled_notifications", Context.MODE_PRIVATE)
                when (call.method) {
                    "health" -> {
                        val raw = prefs.getString("scheduled_notifications", null)
                        // Counts all entries, and as unreadable those that are not objects with a
                        // numeric id. A missing key reports 0 and 0; for example,
                        // [{"id":1},{"id":"x"},5] gives 3 entries and 2 unreadable.
                        val report = if (raw == null) mapOf("entries" to 0, "unreadable" to 0)
                        else try {
                            val rows = JSONArray(raw)
                            var unreadable = 0
                            for (i in 0 until rows.length()) {
                                val r = rows.optJSONObject(i)
                                if (r == null || r.opt("id") !is Number) unreadable++
                            }
                            mapOf("entries" to rows.length(), "unreadable" to unreadable)
                        } catch (e: Exception) { mapOf("entries" to -1, "unreadable" to -1) }
                        result.success(report)
                    }
                    "clear" -> { prefs.edit().remove("scheduled_notifications").apply(); result.success(null) }
                    else -> result.notImplemented()
                }
            }
            else -> { // capability probe (device RAM + cores)
                if (call.method != "capability") { result.notImplemented(); return }
                val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
                val mi = android.app.ActivityManager.MemoryInfo()
                // getMemoryInfo fills mi in place; totalMem is total device RAM in bytes, and
                // cores counts the processors available to the runtime.
                am.getMemoryInfo(mi)
                result.success(mapOf(
                    "memoryBytes" to mi.totalMem,
                    "cores" to Runtime.getRuntime().availableProcessors(),
                ))
            }
        }
    }
}
