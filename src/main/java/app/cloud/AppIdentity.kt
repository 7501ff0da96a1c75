package app.cloud

/** The host app as the cloud sees it: platform, bundle id, version, display name and build number. */
class AppIdentity(cloudAppId: String, appVersion: String, appLabel: String?, buildNumber: String?) {
    @JvmField val platform: String = "android"
    @JvmField val bundleId: String = cloudAppId
    @JvmField val appVersion: String = appVersion
    @JvmField val appName: String? = appLabel
    @JvmField val build: String? = buildNumber
}
