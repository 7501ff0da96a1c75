package app.config

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import app.integrity.Encryption
import kotlin.jvm.internal.Lambda

/**
 * Context-bound supplier; [kind] selects what [invoke] returns:
 * 0 - a CostCurve created from the application context,
 * 1 - a label for the connected audio input devices,
 * anything else - the language tag of the current locale.
 */
internal class EnvironmentSupplier(
    private val context: Context,
    private val kind: Int,
) : Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> Encryption(context.applicationContext)
        1 -> {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val types = audioManager
                .getDevices(AudioManager.GET_DEVICES_INPUTS)
                .map { it.type }
                .toSet()
            // Checks run in priority order (Bluetooth, USB, wired, built-in mic), so a connected
            // headset is reported even when the built-in mic is also listed.
            when {
                // TYPE_BLE_HEADSET exists only from API 31 (S), so it is tested only there.
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO in types ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        AudioDeviceInfo.TYPE_BLE_HEADSET in types) -> "bluetooth"
                types.any { it == AudioDeviceInfo.TYPE_USB_DEVICE || it == AudioDeviceInfo.TYPE_USB_HEADSET } -> "usb"
                types.any { it == AudioDeviceInfo.TYPE_WIRED_HEADSET } -> "wired"
                types.any { it == AudioDeviceInfo.TYPE_BUILTIN_MIC } -> "built_in"
                else -> "unknown"
            }
        }
        else -> context.resources.configuration.locales[0].toLanguageTag()
    }
}
