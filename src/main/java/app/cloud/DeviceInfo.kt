package app.cloud

/**
 * The device as reports describe it: model code, chip, OS major and release, memory tier
 * (lt2..ge16), maker label (the device class), device code and ABI (the build variant).
 */
class DeviceInfo(model: String, soc: String?, osMajor: Int, osRelease: String, memBucket: String, oem: String?, deviceCode: String?, abi: String?) {
    @JvmField val model: String = model
    @JvmField val soc: String? = soc
    @JvmField val osMajor: Int = osMajor
    @JvmField val osVersion: String = osRelease
    @JvmField val ramTier: String = memBucket
    @JvmField val deviceClass: String? = oem
    @JvmField val deviceCode: String? = deviceCode
    @JvmField val variant: String? = abi

    companion object {
        /** A sanitized id: ASCII letters, digits and "_.-", at most 24 characters. */
        @JvmField val idPattern = Regex("^[A-Za-z0-9][A-Za-z0-9_.-]{0,23}$")
        /** An OS version as reports carry it. */
        @JvmField val versionRegex = Regex("^[0-9A-Za-z][0-9A-Za-z._+-]{0,31}$")
    }
}
