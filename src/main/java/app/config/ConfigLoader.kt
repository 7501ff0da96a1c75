/*
 * Builds a ModelClient from the host app's context and keeps just enough of its options in
 * cloud/options.json to rebuild an equivalent client later. buildConfig walks the context chain to
 * find a usable activity, or falls back to a reflective lookup. It then gathers app identity and a
 * coarse device description into an ApiConfig, constructs the client and writes the options file.
 * loadStoredConfig prefers the active client and otherwise replays that file through buildConfig.
 * The shared fields activeRequests and configHandler are read and changed under the ConfigLoader
 * monitor, both in buildConfig and in syncHandlerState.
 */
package app.config

import ai.quaroren.tajweedformer.core.NamedThreadFactory
import ai.quaroren.tajweedformer.core.SuspendRunner
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import androidx.lifecycle.y_2
import app.cloud.AppConfig
import app.cloud.AppIdentity
import app.cloud.CloudManager
import app.cloud.DeviceInfo
import app.cloud.ErrorClassifier
import app.cloud.sanitizeVersion
import app.cloud.sanitizeId
import app.cloud.sanitizeLabel
import app.common.Box
import app.model.ModelSourceFactory
import app.integrity.Encryption
import app.security.Keys
import app.zenbenex.ApiConfig
import app.zenbenex.ListenerRegistry2
import app.zenbenex.ModelClient
import app.zenbenex.SizeLimit
import app.zenbenex.media.DownloadCoordinator
import crypto.AndroidBox
import util.Helpers
import java.io.File
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import recorder.RecorderBridge

/**
 * Builds ModelClient instances from the host app's context and stores
 * their options in cloud/options.json so a client can be rebuilt later.
 */
object ConfigLoader {

    /**
     * Delay before the first task posted on a newly started handler thread: 60 000 ms, one minute.
     */
    private const val REFRESH_INTERVAL_MS = 60_000L

    /**
     * Held weakly so the activity can still be collected, and set by buildConfig only while it is
     * empty or already cleared.
     */
    @Volatile
    @JvmField var lastActivity: WeakReference<Activity>? = null
    @Volatile
    @JvmField var cachedConfig: ModelClient? = null
    @Volatile
    @JvmField var ready: Boolean = false
    /**
     * Not volatile, so every read and write in this object happens inside
     * synchronized(ConfigLoader); buildConfig only ever moves it from 0 to 1.
     */
    @JvmField var activeRequests: Int = 0
    /**
     * Non-null exactly while a handler thread started by syncHandlerState is live; only touched
     * under the lock.
     */
    private var configHandler: Handler? = null
    @Volatile
    @JvmField var keepAlive: Boolean = false

    /**
     * A single worker thread, so tasks submitted here run one at a time in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(
        NamedThreadFactory(1)
    )

    /**
     * Idempotent: it starts or stops the thread only when the wanted state differs from the
     * current one. For example, with activeRequests 1 and a cached client it starts the thread;
     * once activeRequests is 0, keepAlive is false or cachedConfig is null, the next call stops
     * it.
     */
    @JvmStatic
    fun syncHandlerState() {
        synchronized(this) {
            // A dedicated handler thread runs while a client is cached and still needed.
            val shouldRun = (activeRequests > 0 || keepAlive) && cachedConfig != null
            if (shouldRun && configHandler == null) {
                val thread = HandlerThread("examplecorp-config")
                thread.start()
                val handler = Handler(thread.looper)
                configHandler = handler
                handler.postDelayed(y_2(2, handler), REFRESH_INTERVAL_MS)
            } else if (!shouldRun && configHandler != null) {
                // quitSafely still delivers messages already due but drops later ones, so a
                // pending one-minute post that has not yet fired is discarded.
                configHandler?.looper?.quitSafely()
                configHandler = null
            }
        }
    }

    /**
     * On API levels below Q, where PowerManager has no thermal status listener, this returns
     * LooperSupplier.UNIT_1. Otherwise it registers a ThermalListener and returns a ThermalRemover
     * holding both the manager and that listener. Any exception during registration yields
     * LooperSupplier.UNIT_2.
     */
    @JvmStatic
    fun createThermalMonitor(context: Context, cloudManager: CloudManager): () -> Any? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LooperSupplier.UNIT_1
        } else {
            try {
                val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                val listener = ThermalListener(cloudManager)
                pm.addThermalStatusListener(listener)
                ThermalRemover(pm, listener)
            } catch (ignored: Exception) {
                LooperSupplier.UNIT_2
            }
        }

    /**
     * Reads ActivityThread's private mActivities map by reflection and returns the first record
     * that is not paused and whose activity is not finishing; if several qualify, the map's
     * iteration order decides. Any reflective failure is swallowed and gives null.
     */
    @JvmStatic fun findResumedActivity(): Activity? {
        try {
            val at = Class.forName("android.app.ActivityThread")
            val thread = at.getMethod("currentActivityThread").invoke(null)
            val field = at.getDeclaredField("mActivities")
            field.isAccessible = true
            val activities = (field.get(thread) as? Map<*, *>)?.values ?: emptyList<Any?>()
            for (record in activities) {
                if (record == null) continue
                val cls = record.javaClass
                val paused = cls.getDeclaredField("paused").also { it.isAccessible = true }.getBoolean(record)
                val activity = cls.getDeclaredField("activity").also { it.isAccessible = true }.get(record) as? Activity
                if (activity != null && !paused && !activity.isFinishing) return activity
            }
        } catch (ignored: Throwable) {
        }
        return null
    }

    fun buildConfig(context: Context, key: String, recorderBridge: RecorderBridge): ModelClient {
        val appContext = context.applicationContext
        SuspendRunner.fallbackHandler = LooperSupplier.MAIN_LOOPER

        // Activity discovery, scanning ContextWrapper.getBaseContext() with a 10-hop cap.
        var candidate: Context? = context
        var activity: Activity? = null
        // return@repeat only ends the current iteration, so the loop always runs ten times. The
        // cap keeps a cyclic wrapper chain from looping forever; an activity under two wrappers is
        // found on the third pass.
        repeat(10) {
            if (candidate == null) return@repeat
            if (candidate is Activity) { activity = candidate as Activity; return@repeat }
            candidate = (candidate as? ContextWrapper)?.baseContext
        }

        // Discard a discovered activity that is finishing, destroyed or unfocused; fall back to a resumed one found via reflection.
        val validActivity = activity?.takeIf {
            // hasWindowFocus also rejects an activity whose window lacks focus, for instance one
            // behind a dialog.
            !it.isFinishing && !it.isDestroyed && it.hasWindowFocus()
        } ?: findResumedActivity()

        // True only for the first call that has a valid activity while activeRequests is 0; later
        // calls get false. The result is passed on as wasCold.
        val shouldStartMonitor = validActivity?.let {
            if (lastActivity?.get() == null) lastActivity = WeakReference(it)
            synchronized(ConfigLoader) {
                if (activeRequests == 0) { activeRequests = 1; true } else false
            }
        } ?: false

        // The bridge's storage folder wins; otherwise a subfolder of noBackupFilesDir is used,
        // which Android excludes from automatic backup.
        val storageDir: File = recorderBridge.tertiary
            ?: File(appContext.noBackupFilesDir, "examplecorp")

        // Host app's debuggable flag, package info and label.
        val isDebuggable = (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val sourceFactory = ModelSourceFactory(appContext, 4)
        val coordinator = DownloadCoordinator(appContext, 4)
        // Holds the host package's PackageInfo, or null when the lookup throws.
        val buildDate = run { var pi: PackageInfo? = null; try { pi = appContext.packageManager.getPackageInfo(appContext.packageName, 0) } catch (ignored: Exception) {}; pi }
        val appName = try { appContext.applicationInfo.loadLabel(appContext.packageManager).toString() } catch (ignored: Exception) { null }
        // Prefers the bridge's build value, then longVersionCode on API 28 and above, then the
        // deprecated int versionCode.
        val buildNumber = recorderBridge.quaternary
            ?: buildDate?.let { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode.toString() else @Suppress("DEPRECATION") it.versionCode.toString() }
        val cloudAppId = recorderBridge.primary ?: appContext.packageName
        val cloudAppVersion = recorderBridge.secondary ?: buildDate?.versionName
        // The label is capped at 80 characters.
        val cloudAppIdentity = AppIdentity(
            cloudAppId = cloudAppId,
            appVersion = sanitizeVersion(cloudAppVersion),
            appLabel = appName?.take(80),
            buildNumber = buildNumber,
        )

        // Device description.
        val mem = ActivityManager.MemoryInfo()
        (appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(mem)
        // From API 31 the SoC model is used, with the literal "unknown" treated as absent; older
        // releases fall back to Build.HARDWARE.
        val hardwareId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Build.SOC_MODEL.takeIf { it != "unknown" }
        } else @Suppress("DEPRECATION") Build.HARDWARE
        // Samsung model codes are cut to their family prefix (SM-S928B -> SM-S928).
        val compactModel = (Build.MODEL ?: "").trim().replace(" ", "")
        // Models that do not match keep their whole compacted form, so "Pixel 8" becomes "Pixel8".
        val modelCode = Regex("^(SM-[A-Z]\\d{3})[A-Z0-9]*$").find(compactModel)
        val model = sanitizeId(modelCode?.groupValues?.get(1) ?: compactModel)
            ?: "unknown"
        val soc = sanitizeId(hardwareId?.lowercase())
        // Takes the leading digits of the release string, so "8.1.0" gives 8 and "14" gives 14. If
        // the string starts with a non-digit, it uses SDK_INT minus 19 instead, so SDK 34 gives
        // 15. The result is clamped to 1..99.
        val osMajor = (
            Build.VERSION.RELEASE.takeWhile { it.isDigit() }.toIntOrNull()
                ?: (Build.VERSION.SDK_INT - Build.VERSION_CODES.KITKAT)
            ).coerceIn(1, 99)
        val osReleaseSanitized = Build.VERSION.RELEASE.take(32)
        // Uses decimal gigabytes: 3.9e9 bytes falls in "2_4" and 6e9 bytes in "4_8".
        val memBucket = run {
            val gb = mem.totalMem / 1e9
            when {
                gb < 2.0 -> "lt2"
                gb < 4.0 -> "2_4"
                gb < 8.0 -> "4_8"
                gb < 16.0 -> "8_16"
                else -> "ge16"
            }
        }
        // deviceCode replaces spaces with underscores and stays null unless the result matches
        // ErrorClassifier.codeListPattern. abi is the first ABI from the list matching this
        // process's bitness.
        val cloudDeviceInfo = DeviceInfo(
            model = model,
            soc = soc,
            osMajor = osMajor,
            osRelease = osReleaseSanitized,
            memBucket = memBucket,
            oem = sanitizeLabel(Build.MANUFACTURER, Build.MODEL),
            deviceCode = Build.MODEL?.trim()?.replace(' ', '_')?.takeIf { ErrorClassifier.codeListPattern.matches(it) },
            abi = (if (Process.is64Bit()) Build.SUPPORTED_64_BIT_ABIS else Build.SUPPORTED_32_BIT_ABIS).firstOrNull(),
        )

        val apiConfig = ApiConfig(
            appConfig = AppConfig(
                baseDir = storageDir,
                appIdentity = cloudAppIdentity,
                deviceInfo = cloudDeviceInfo,
                encryptAt = Encryption(appContext),
                pool = Box(6),
                keys = try { Keys(appContext) } catch (ignored: Throwable) { null },
                fs = Box(appContext, 4),
                netProbe = EnvironmentSupplier(appContext, 1),
                langProbe = EnvironmentSupplier(appContext, 2),
                isDebugLogging = isDebuggable,
            ),
            sizeLimit = SizeLimit.UNLIMITED,
            downloadCoordinator = DownloadCoordinator(appContext, 11),
            cpuModel = SystemPropertyReader.socLazy.value,
            dispatchDebouncer = NpuDispatchFunction(appContext, 0),
            kernelRelease = run { "${Build.VERSION.RELEASE}/${Build.ID}/${Build.VERSION.INCREMENTAL}" },
            safetyNetNonce = Build.FINGERPRINT ?: "",
            sourceFactory = sourceFactory,
            coordinator = coordinator,
            outputSampleRate = (
                try {
                    (coordinator.audioManager as AudioManager)
                        .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
                        ?.toIntOrNull()
                } catch (ignored: Exception) {
                    // An unreadable or non-numeric property, or any value outside 8000..48000 such
                    // as 96000, falls through to 48000.
                    null
                }
                )?.takeIf { (8000..48000).contains(it) } ?: 48000,
            sttClient = NpuDispatchFunction(appContext, 1),
            wasCold = shouldStartMonitor,
            resumeFn = NpuDispatchFunction(appContext, 2),
            vadWarmFn = NpuDispatchFunction(appContext, 3),
            bootHash = MessageDigest.getInstance("SHA-256")
                .digest(run {
                    // The boot count is preferred. Without it, the code uses the boot moment in
                    // whole minutes since the epoch, wall clock minus uptime; the coarse minute
                    // unit lets small timing drift between calls in one boot usually give the same
                    // digest.
                    var bootCount = -1
                    try {
                        bootCount = Settings.Global.getInt(appContext.contentResolver, Settings.Global.BOOT_COUNT)
                    } catch (ignored: Exception) {}
                    if (bootCount >= 0) "boot-count:$bootCount"
                    else "boot-at:${(System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 60_000}"
                }.toByteArray()),
        )

        // Debug builds register a DownloadLogger once.
        if (isDebuggable) {
            // The enabled flag, checked and set under RecentLog.instance, registers a
            // DownloadLogger at most once no matter how many debuggable builds run through here.
            synchronized(RecentLog.instance) {
                if (!RecentLog.enabled) {
                    RecentLog.enabled = true
                    ListenerRegistry2.listeners.addIfAbsent(DownloadLogger())
                }
            }
        }

        val client = ModelClient(key, recorderBridge, apiConfig)

        // Failing to write the options file is ignored, and the client is still returned.
        try {
            val optionsFile = File(File(appContext.noBackupFilesDir, "examplecorp"), "cloud/options.json")
            optionsFile.parentFile?.mkdirs()
            // Only the bridge's raw values are stored, nulls included, not the resolved fallbacks,
            // so a rebuild recomputes package name, version and storage folder from the device.
            optionsFile.writeText(Helpers.toJson(mapOf(
                "key" to key,
                "app_id" to recorderBridge.primary,
                "app_version" to recorderBridge.secondary,
                "app_build" to recorderBridge.quaternary,
                "storage" to recorderBridge.tertiary?.path,
            )))
        } catch (ignored: Exception) {}

        return client
    }

    /**
     * Returns the active client if one exists. Otherwise a missing file, unparsable JSON or an
     * absent key gives null. Rebuilding calls buildConfig, which rewrites the same options file.
     */
    fun loadStoredConfig(context: Context): ModelClient? {
        val active = ModelClient.activeClient.get()
        if (active != null) return active

        val optionsFile = File(File(context.noBackupFilesDir, "examplecorp"), "cloud/options.json")

        return try {
            @Suppress("UNCHECKED_CAST")
            val options = Helpers.parseJson(optionsFile.readText(Charsets.UTF_8)) as? Map<String, Any?> ?: return null
            val key = options["key"] as? String ?: return null
            try {
                val recorderBridge = RecorderBridge(
                    primary = options["app_id"] as? String,
                    secondary = options["app_version"] as? String,
                    tertiary = (options["storage"] as? String)?.let(::File),
                    quaternary = options["app_build"] as? String,
                )
                buildConfig(context, key, recorderBridge)
            } catch (ignored: Exception) {
                // If the rebuild throws, the result is whatever activeClient holds at that moment,
                // which may still be null.
                ModelClient.activeClient.get()
            }
        } catch (ignored: Exception) {
            null
        }
    }
}

// RecorderBridge in its cloud-options role (its 4-argument constructor): the app id, app version,
// storage folder and app build the client is built with, kept in container, webView, token and
// received.
private val RecorderBridge.primary: String? get() = container as String?
private val RecorderBridge.secondary: String? get() = webView as String?
private val RecorderBridge.tertiary: File? get() = token as File?
private val RecorderBridge.quaternary: String? get() = received as String?

private fun RecorderBridge(primary: String?, secondary: String?, tertiary: File?, quaternary: String?): RecorderBridge =
    RecorderBridge(primary, secondary, tertiary, quaternary as Any?)
