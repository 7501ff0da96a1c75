/*
 * Wraps platform calls, most of them added in API 28, behind one object so callers need not reach
 * each API directly. Most methods call the platform method with no SDK check, so callers must
 * already be on API 28 or later before using them. createTypeface, createHandler and
 * listAudioInputs read Build.VERSION.SDK_INT themselves and take an older path on lower levels.
 * The methods share no state, so they can be called in any order.
 */
package app.compat

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.DisplayCutout
import androidx.core.graphics.drawable.IconCompat
import androidx.core.app.Person as PersonCompat
import android.widget.TextView as BaselineView

/**
 * Thin wrappers around platform calls that need a newer API level
 * than the minimum one.
 */
object PlatformCompat {

    // -- Notification.Builder.addPerson: API 28+. ---------------------------
    fun addPerson(builder: android.app.Notification.Builder,
                  person: android.app.Person) {
        // The person is handed straight to the builder; nothing is copied or checked first.
        builder.addPerson(person)
    }

    // -- Notification.Action.Builder.setSemanticAction: API 28+. Always sets
    //    SEMANTIC_ACTION_NONE. -----------------------------------------------
    fun setDefaultSemanticAction(builder: android.app.Notification.Action.Builder) {
        // Any semantic action set earlier on this builder is replaced with SEMANTIC_ACTION_NONE.
        builder.setSemanticAction(android.app.Notification.Action.SEMANTIC_ACTION_NONE)
    }

    // -- PersonCompat <-> Person converters: API 28+. ------------------------
    fun toPerson(personCompat: PersonCompat): android.app.Person =
        android.app.Person.Builder()
            .setName(personCompat.name)
            .setIcon(personCompat.icon?.h(null))
            .setUri(personCompat.uri)
            .setKey(personCompat.key)
            .setBot(personCompat.isBot)
            .setImportant(personCompat.isImportant)
            .build()

    /**
     * Builds a new PersonCompat and copies the six fields one by one; a null icon stays null
     * because the conversion runs only through the safe call.
     */
    fun toPersonCompat(person: android.app.Person): PersonCompat =
        PersonCompat().apply {
            name = person.name
            // The conversion is skipped when person.icon is null, leaving the compat icon null.
            icon = person.icon?.let { IconCompat.c(it) }
            uri = person.uri
            key = person.key
            isBot = person.isBot
            isImportant = person.isImportant
        }

    // -- Icon.getType/getResId/getResPackage/getUri: API 28+. The argument
    //    must be an Icon. ----------------------------------------------------
    fun getIconType(icon: Any): Int = (icon as Icon).type
    /**
     * Like the line above, a non-Icon argument makes the cast throw ClassCastException before any
     * platform call.
     */
    fun getIconResId(icon: Any): Int = (icon as Icon).resId
    fun getIconResPackage(icon: Any): String? = (icon as Icon).resPackage
    fun getIconUri(icon: Any): Uri? = (icon as Icon).uri

    // -- Typeface.create(Typeface, weight, italic): API 28+.
    //    Below API 28 falls back to create(typeface, style). ------------------
    fun createTypeface(base: Typeface?, weight: Int): Typeface {
        // A null base becomes Typeface.DEFAULT, so both branches below always receive a non-null
        // typeface.
        val b = base ?: Typeface.DEFAULT
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Italic is always passed as false, so this wrapper never yields an italic typeface
            // even if the base one is italic.
            Typeface.create(b, weight, false)
        } else {
            // Weight 600 and above maps to the bold style, anything lower to normal.
            val style = if (weight >= 600) Typeface.BOLD else Typeface.NORMAL
            // For example, weight 700 gives BOLD while 300 and 500 both give NORMAL, so below API
            // 28 only two weights can be told apart.
            Typeface.create(b, style)
        }
    }

    // -- setFirstBaselineToTopHeight: API 28+. ------------------------------
    fun setBaselineTopHeight(view: BaselineView, i: Int) {
        // The value is passed through unchanged as the first baseline's distance from the top, in
        // pixels.
        view.setFirstBaselineToTopHeight(i)
    }

    // -- DisplayCutout.getSafeInset*: API 28+. -------------------------------
    fun getSafeInsetTop(cutout: DisplayCutout): Int = cutout.safeInsetTop
    fun getSafeInsetBottom(cutout: DisplayCutout): Int = cutout.safeInsetBottom
    fun getSafeInsetLeft(cutout: DisplayCutout): Int = cutout.safeInsetLeft
    fun getSafeInsetRight(cutout: DisplayCutout): Int = cutout.safeInsetRight

    // -- Handler.createAsync: API 28+. ---------------------------------------
    fun createAsyncHandler(looper: Looper): Handler =
        Handler.createAsync(looper)

    /**
     * Does the same as createAsyncHandler; both return Handler.createAsync(looper).
     */
    fun newAsyncHandler(looper: Looper): Handler =
        Handler.createAsync(looper)

    // -- Async handler on API 28+, plain Handler(Looper) below. -------------
    fun createHandler(looper: Looper): Handler =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Handler.createAsync(looper) else Handler(looper)

    // -- Lists audio input devices as maps with "id" and "label" entries.
    //    AudioDeviceInfo.getAddress() is only appended on API 28+. ------------
    fun listAudioInputs(context: Context): ArrayList<Map<String, String>> {
        // The system service is cast straight to AudioManager; there is no null check.
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val list = ArrayList<AudioDeviceInfo>()
        // Only input devices are asked for; each one is filtered below and the survivors are kept
        // in their original order.
        for (d in am.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            // Keep sources, skipping telephony, remote submix and echo reference devices.
            if (!d.isSource) continue
            if (d.type == AudioDeviceInfo.TYPE_TELEPHONY) continue
            if (d.type == AudioDeviceInfo.TYPE_REMOTE_SUBMIX) continue
            if (d.type == AudioDeviceInfo.TYPE_ECHO_REFERENCE) continue
            list.add(d)
        }
        // Each kept device becomes a map whose "id" is its numeric id as a decimal string and
        // whose "label" is built below; the result list is presized to the number of kept devices.
        return list.mapTo(ArrayList(list.size)) { d ->
            mapOf(
                "id" to d.id.toString(),
                "label" to run {
                    // The label begins with the product name and an opening parenthesis, for
                    // example "Mic (" before the type text is added.
                    val sb = StringBuilder().append(d.productName).append(" (")
                    // Each known type constant adds a fixed English phrase; any other type adds
                    // "unknown=" followed by the raw type integer.
                    when (d.type) {
                        AudioDeviceInfo.TYPE_UNKNOWN -> sb.append("unknown")
                        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> sb.append("built-in earpiece")
                        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> sb.append("built-in speaker")
                        AudioDeviceInfo.TYPE_WIRED_HEADSET -> sb.append("wired headset")
                        AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> sb.append("wired headphones")
                        AudioDeviceInfo.TYPE_LINE_ANALOG -> sb.append("line analog")
                        AudioDeviceInfo.TYPE_LINE_DIGITAL -> sb.append("line digital")
                        AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> sb.append("Bluetooth telephony SCO")
                        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> sb.append("Bluetooth A2DP")
                        AudioDeviceInfo.TYPE_HDMI -> sb.append("HDMI")
                        AudioDeviceInfo.TYPE_HDMI_ARC -> sb.append("HDMI audio return channel")
                        AudioDeviceInfo.TYPE_USB_DEVICE -> sb.append("USB device")
                        AudioDeviceInfo.TYPE_USB_ACCESSORY -> sb.append("USB accessory")
                        AudioDeviceInfo.TYPE_DOCK -> sb.append("dock")
                        AudioDeviceInfo.TYPE_FM -> sb.append("FM")
                        AudioDeviceInfo.TYPE_BUILTIN_MIC -> sb.append("built-in microphone")
                        AudioDeviceInfo.TYPE_FM_TUNER -> sb.append("FM tuner")
                        AudioDeviceInfo.TYPE_TV_TUNER -> sb.append("TV tuner")
                        AudioDeviceInfo.TYPE_TELEPHONY -> sb.append("telephony")
                        AudioDeviceInfo.TYPE_AUX_LINE -> sb.append("auxiliary line-level connectors")
                        AudioDeviceInfo.TYPE_IP -> sb.append("IP")
                        AudioDeviceInfo.TYPE_BUS -> sb.append("bus")
                        AudioDeviceInfo.TYPE_USB_HEADSET -> sb.append("USB headset")
                        AudioDeviceInfo.TYPE_HEARING_AID -> sb.append("hearing aid")
                        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE -> sb.append("built-in speaker safe")
                        AudioDeviceInfo.TYPE_REMOTE_SUBMIX -> sb.append("remote submix")
                        AudioDeviceInfo.TYPE_BLE_HEADSET -> sb.append("BLE headset")
                        AudioDeviceInfo.TYPE_BLE_SPEAKER -> sb.append("BLE speaker")
                        AudioDeviceInfo.TYPE_ECHO_REFERENCE -> sb.append("echo reference")
                        AudioDeviceInfo.TYPE_HDMI_EARC -> sb.append("HDMI enhanced ARC")
                        AudioDeviceInfo.TYPE_BLE_BROADCAST -> sb.append("BLE broadcast")
                        else -> sb.append("unknown=").append(d.type)
                    }
                    // On API 28 and later a comma and the device address follow the type text,
                    // giving for example "Mic (built-in microphone, " plus the address.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        sb.append(", ").append(d.address)
                    }
                    // The closing parenthesis is added on every path, so below API 28 a label
                    // reads like "Mic (built-in microphone)".
                    sb.append(")")
                    sb.toString()
                }
            )
        }
    }

    // -- Context.getMainExecutor: API 28+. -----------------------------------
    fun getMainExecutor(context: Context): java.util.concurrent.Executor =
        context.getMainExecutor()

    // -- JobParameters.getNetwork: API 28+.
    fun getNetwork(parameters: android.app.job.JobParameters): android.net.Network? {
        // The result can be null, so callers must handle a job that has no network.
        return parameters.getNetwork()
    }

    // -- PackageInfo.longVersionCode: API 28+.
    fun getLongVersionCode(pkg: android.content.pm.PackageInfo): Long =
        pkg.longVersionCode
}
