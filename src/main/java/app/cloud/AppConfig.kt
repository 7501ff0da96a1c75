package app.cloud

import app.integrity.Encryption
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * What the cloud runtime is built with: its files' root (cacheDir), the app and device as reports
 * describe them, the Play Integrity provider (null when the app has none), the HTTP transport, the
 * upload scheduler, the clock in epoch milliseconds, the debug flag and its log sink, and the
 * executor for file work; the sharing side's key ring, sealing box, locale tag and device-variant source.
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
    ioExecutor: Executor = Executors.newSingleThreadExecutor(),
    keyring: security.Keys = security.AndroidKeys(),
    random: crypto.Box = crypto.AndroidBox("quaroren.sharing"),
    localeTag: () -> String? = { java.util.Locale.getDefault().toLanguageTag() },
    variantSource: () -> String? = { null },
) {
    @JvmField val cacheDir: File = baseDir
    @JvmField val identity: AppIdentity = appIdentity
    @JvmField val storage: DeviceInfo = deviceInfo
    @JvmField val httpClient: Encryption? = encryptAt
    @JvmField val transport: ConfigFetcher = transport
    @JvmField val analytics: DeliveryScheduler? = analytics
    @JvmField val debug: Boolean = isDebugLogging
    @JvmField val timeSource: Function0<Long> = clock
    @JvmField val sink: Function1<String, Unit> = log
    @JvmField val ioExecutor: Executor = ioExecutor
    @JvmField val keyring: security.Keys = keyring
    @JvmField val random: crypto.Box = random
    @JvmField val localeTag: Function0<String?> = localeTag
    @JvmField val variantSource: Function0<String?> = variantSource
}
