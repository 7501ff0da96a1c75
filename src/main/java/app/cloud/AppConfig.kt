package app.cloud

import app.integrity.Encryption
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * What the cloud runtime is built with: its files' root (cacheDir), the app and device as reports
 * describe them, the Play Integrity provider (null when the app has none), the HTTP transport, the
 * upload scheduler, the clock in epoch milliseconds, the debug flag and its log sink, and the
 * audio input route probe; the sharing side's key ring, sealing box, locale tag and device-variant source.
 */
class AppConfig @JvmOverloads constructor(
    baseDir: File,
    appIdentity: AppIdentity,
    deviceInfo: DeviceInfo,
    encryptAt: Encryption?,
    transport: ConfigFetcher,
    analytics: DeliveryScheduler?,
    isDebugLogging: Boolean = false,
    clock: () -> Long = { System.currentTimeMillis() },
    log: (String) -> Unit = {},
    ioExecutor: () -> Any? = { null },
    keyring: security.Keys = security.AndroidKeys(),
    random: crypto.Box = crypto.AndroidBox("quaroren.sharing"),
    localeTag: () -> String? = { java.util.Locale.getDefault().toLanguageTag() },
    variantSource: () -> String? = { null },
) {
    /**
     * ConfigLoader's form: the HTTP transport (pool), the key ring (keys, null when the key store
     * fails), the upload scheduler (fs), and the probes of the audio input route (ioExecutor, as
     * ModelClient names it) and of the locale's language tag.
     */
    constructor(
        baseDir: File,
        appIdentity: AppIdentity,
        deviceInfo: DeviceInfo,
        encryptAt: Encryption?,
        pool: ConfigFetcher,
        keys: security.Keys?,
        fs: DeliveryScheduler?,
        netProbe: () -> Any?,
        langProbe: () -> Any?,
        isDebugLogging: Boolean,
    ) : this(
        baseDir, appIdentity, deviceInfo, encryptAt, pool, fs, isDebugLogging,
        ioExecutor = netProbe,
        keyring = keys ?: security.AndroidKeys(),
        localeTag = { langProbe() as String? },
    )

    @JvmField val cacheDir: File = baseDir
    @JvmField val identity: AppIdentity = appIdentity
    @JvmField val storage: DeviceInfo = deviceInfo
    @JvmField val httpClient: Encryption? = encryptAt
    @JvmField val transport: ConfigFetcher = transport
    @JvmField val analytics: DeliveryScheduler? = analytics
    @JvmField val debug: Boolean = isDebugLogging
    @JvmField val timeSource: Function0<Long> = clock
    @JvmField val sink: Function1<String, Unit> = log
    /** The audio input route probe (bluetooth, usb, wired, built_in, unknown) take telemetry reads. */
    @JvmField val ioExecutor: Function0<Any?> = ioExecutor
    @JvmField val keyring: security.Keys = keyring
    @JvmField val random: crypto.Box = random
    @JvmField val localeTag: Function0<String?> = localeTag
    @JvmField val variantSource: Function0<String?> = variantSource
}
