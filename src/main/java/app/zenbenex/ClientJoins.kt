package app.zenbenex

import ai.quaroren.tajweedformer.core.FlutterBundle
import ai.quaroren.tajweedformer.core.ModelInstaller
import ai.quaroren.tajweedformer.core.Resolution
import app.cloud.AppConfig
import app.cloud.CloudManager
import app.cloud.ErrorCause
import app.cloud.ConfigCache
import app.cloud.RemoteConfig
import app.support2.SupportUtils
import b.DownloadManager
import integrity.IntegrityClient

// The names ModelClient.kt gives to members of the project's classes, joined to the members
// those classes have.

// --- the build record: EventBuilder(model_id, model, revision, version, folder, key_id) ---

/** The build's revision. */
val EventBuilder.payload: String get() = encodedPayload as String

/** The build's version, when the config names one. */
val EventBuilder.version: String? get() = timestamps as String?

/** The build's folder on the model host (e.g. sdk/<model id>). */
val EventBuilder.folder: String? get() = uptime as String?

/** The id of the key the build is encrypted with. */
val EventBuilder.keyId: String? get() = autoMetadata as String?

// --- a manifest entry (FileEntry) ---

val FileEntry.group: String get() = role

fun FileEntry.path(): String = path

fun FileEntry.size(): Long = getSize()

/** Bytes the entry takes beyond its download: its decoded copy in the device folder. */
val FileEntry.extraBytes: Long get() = decoded?.size ?: 0L

val FileEntry.requirement: FileRequirement get() = need

fun FileEntry.supports(platform: String): Boolean = supportsPlatform(platform)

// --- the manifest (ConfigSnapshot) ---

/** Parses and checks a manifest's bytes. */
fun ConfigSnapshot.Companion.parse(bytes: ByteArray): ConfigSnapshot = SupportUtils.parseManifestFromBytes(bytes)

val ConfigSnapshot.contexts: List<String> get() = entries

val ConfigSnapshot.defaultContext: String get() = build

/** The manifest's version (manifest_version). */
val ConfigSnapshot.version: String? get() = dialect

/** The model id. */
val ConfigSnapshot.modelName: String get() = title

/** The build's encryption (key id), or null for an unencrypted build. */
val ConfigSnapshot.keyInfo: EncryptionInfo? get() = metadata

fun ConfigSnapshot.buildLabel(): String = label

// --- the installer ---

fun ModelInstaller.isReady(entry: FileEntry): Boolean = isInstalled(entry)

// --- the acceleration plan (core FlutterBundle: files, error, category, resolution, denied) ---

@Suppress("UNCHECKED_CAST")
val FlutterBundle.files: List<FileEntry> get() = entryPoint as List<FileEntry>

val FlutterBundle.error: String? get() = libraryName

val FlutterBundle.category: String? get() = assetsDirectory

val FlutterBundle.resolution: Resolution? get() = extra as Resolution?

val FlutterBundle.denied: Boolean get() = enabled

// --- the manifest store (b.DownloadManager) ---

/** The files [context] still needs (listFiles). */
fun DownloadManager.plan(installer: ModelInstaller, context: String?): ArrayList<FileEntry> = listFiles(installer, context)

/** Downloads what [context] needs and describes the installed build (loadBuild). */
fun DownloadManager.prepare(
    installer: ModelInstaller,
    context: String?,
    cancel: ListenerRegistry?,
    progress: ai.quaroren.tajweedformer.core.CallbackDispatch?,
    verify: Boolean,
): ModelBundle2 = loadBuild(installer, context, cancel, progress, verify)

/** The lease's key grant names the folder the build is fetched from. */
fun DownloadManager.storeKeyGrant(grant: String) {
    baseUrl = grant
}

/** The manifest's files the downloader already holds complete. */
fun DownloadManager.objectIndex(): Set<FileEntry> =
    getManifest(false).extras.filterTo(HashSet()) { getResolver().isComplete(it) }

// --- the cloud runtime (CloudManager) ---

/** The inference context the cloud selected, or null. */
fun CloudManager.selectedContext(): String? = inferenceContext()

/** The signed remote config store. */
val CloudManager.remoteConfig: ConfigCache get() = configStore

/** Fetches the signed remote config again. */
fun CloudManager.refreshConfig(record: Boolean): RemoteConfig? = fetchConfig(record)

fun CloudManager.configRevision(): String? = configRevision

/** The shared feed cache of recited results. */
internal var CloudManager.dispatchService: app.cloud.RecitedFeedCache?
    get() = cacheStore
    set(value) {
        cacheStore = value
    }

/** The selected (version, revision) pair. */
@Suppress("UNCHECKED_CAST")
var CloudManager.selectedBuild: Pair<String?, String?>?
    get() = deviceRevision as Pair<String?, String?>?
    set(value) {
        deviceRevision = value
    }

val CloudManager.telemetry: app.cloud.DailyStore get() = telemetryQueue

val CloudManager.lastFailure: app.cloud.ErrorCause? get() = lastError

/** The refusal state of the key (held, CDN only, failure). */
val CloudManager.access: app.cloud.RefusedStore get() = holdStore

/** The SDK key, when it is a recognised one. */
val CloudManager.licenseKey: app.cloud.ApiKey? get() = keyStore

/** The API pipeline the core lease is asked through. */
val CloudManager.baseLease: ai.quaroren.tajweedformer.core.MediaShareApiHandler get() = pipeline

/** The host routes model files are fetched through. */
val CloudManager.delivery: app.cloud.RouteManager get() = apiClient

/** The current signed remote config, or null. */
fun ConfigCache.current(): RemoteConfig? = cached

// --- the manifest's entry filters (ModelAssetFilter) under ModelClient's names ---

object ManifestEntries {
    /** The NPU entry groups (npu-model, npu-io, npu-masks, npu-part, npu-delta). */
    @JvmField
    val npuGroups: List<String> = ModelAssetFilter.NPU_ARTIFACT_TYPES.filterIsInstance<String>()

    /** A split program's part file name (.P<n>.tflite). */
    @JvmField
    val partPattern: Regex = ModelAssetFilter.PART_FILE_PATTERN

    /** Contexts that run on the CPU only. */
    @JvmField
    val cpuOnlyContexts: Set<*> = ModelAssetFilter.C8_L64_VARIANTS

    /** The entries [context] needs. */
    @JvmStatic
    fun entriesFor(manifest: ConfigSnapshot, context: String): List<FileEntry> = ModelAssetFilter.selectRequiredFiles(manifest, context)

    /** The self-test entries of [context]. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun selfTestEntries(manifest: ConfigSnapshot, context: String): List<FileEntry> =
        ModelAssetFilter.selftestFiles(manifest, context) as List<FileEntry>

    /** How many of [entries] are in [group]. */
    @JvmStatic
    fun countGroup(group: String, entries: List<FileEntry>): Int = ModelAssetFilter.countByName(group, ArrayList(entries))
}

/** One NPU program part: its name, its model entry and its delta entry (either may be missing), and whether it is split. */
class NpuPart(
    @JvmField val name: String,
    @JvmField val model: FileEntry?,
    @JvmField val delta: FileEntry?,
    @JvmField val isSplit: Boolean,
)

// --- failure details (app.cloud.ErrorCause) and the public errors ---

/** Where it failed (stage). */
val ErrorCause.area: String get() = stage

/** Why it failed (reason). */
val ErrorCause.kind: String get() = reason

/** The server's error code. */
val ErrorCause.code: String? get() = errorCode

/** The HTTP status. */
val ErrorCause.status: Int? get() = httpStatus

/** The failure detail recorded on the error, if any. */
val ZenbenexError.detail: ErrorCause? get() = cachedDetails

/** The file (or area) a transfer failed on. */
val DownloadFailedException.path: String get() = modelName

// --- the cloud settings (AppConfig) ---

/** The Play Integrity client the core lease attests with, when the app has a provider. */
val AppConfig.clock: IntegrityClient?
    get() = httpClient?.let { provider -> IntegrityClient { nonce, projectNumber -> provider.requestToken(nonce, projectNumber) } }

// --- the signed remote config (app.cloud.RemoteConfig) ---

/** The config's build: model, revision, model_id, folder, key_id (its "recommended" section). */
fun RemoteConfig.payload(): Map<*, *>? = recommended

/** The build's version, when it is a valid one. */
fun RemoteConfig.buildVersion(): String? = recommendedVersion

// --- the NPU dispatch library lookup (core Resolution, FolderInfo) and core probes ---

/** The dispatch library found, or null. */
val Resolution.library: ai.quaroren.tajweedformer.core.FolderInfo? get() = folder

/** Why no library was found. */
val Resolution.error: String? get() = missing

/** The library's file name. */
val ai.quaroren.tajweedformer.core.FolderInfo.name: String? get() = library

/** The public error a core probe failed with. */
val ai.quaroren.tajweedformer.core.ProbeException.error: ZenbenexError get() = cause

/** The manifest verdicts kept in memory (cleared with the model store). */
val VerdictCache.Companion.entries: MutableMap<String, b.VerdictFlags> get() = verdicts

// --- the telemetry store (app.cloud.DailyStore, CloudManager.telemetryQueue) ---

/** Records a promotion outcome in today's report. */
fun app.cloud.DailyStore.send(info: ai.quaroren.tajweedformer.core.PromotionInfo) = enqueue(info)

/** Whether telemetry records: the NPU path runs only while its outcomes can be reported. */
val app.cloud.DailyStore.accelerationEnabled: Boolean get() = active

/** Writes what is pending when the client closes. */
fun app.cloud.DailyStore.shutdown() = flush()

// --- the client's cancel token (ListenerRegistry) ---

/** Cancels: marks the token closed and runs its listeners (once). */
fun ListenerRegistry.cancel() {
    closed = true
    notifyListeners()
}

// --- the NPU dispatch records (core LeaseStore, core/accel.json) ---

/** Writes the record of [key]. */
fun ai.quaroren.tajweedformer.core.LeaseStore.record(key: String, state: String, why: String, sdk: String, os: String, at: Long, extra: Map<*, *>) =
    putRecord(key, state, why, sdk, os, at, extra)

/** Whether [key]'s program failed (it is not tried again). */
fun ai.quaroren.tajweedformer.core.LeaseStore.isSuppressed(key: String): Boolean = isFailed(key)

/** Whether a still valid slower, unsupported or firmware record keeps [key] off. */
fun ai.quaroren.tajweedformer.core.LeaseStore.isDenied(key: String, sdk: String, os: String, now: Long, dispatch: String?): Boolean =
    isReusable(key, sdk, os, now, dispatch)

/** Whether [key]'s program passed with this dispatch library. */
fun ai.quaroren.tajweedformer.core.LeaseStore.isPromoted(key: String, dispatch: String): Boolean = isPassed(key, dispatch)

// --- the core lease (core LeaseClient, LeaseRecord) ---

/** Opens (or reuses) the core's lease for [request]; [onSession] hears of the session. */
@Suppress("UNCHECKED_CAST")
fun ai.quaroren.tajweedformer.core.LeaseClient.open(
    request: ai.quaroren.tajweedformer.core.MediaShareApiHandler,
    onSession: Function1<*, *>,
): ai.quaroren.tajweedformer.core.CoreSession =
    obtainLease(request, onSession as (ai.quaroren.tajweedformer.core.CoreSession) -> Unit)

/** Renews the lease for [request] when it is due. */
@Suppress("UNCHECKED_CAST")
fun ai.quaroren.tajweedformer.core.LeaseClient.refresh(
    request: ai.quaroren.tajweedformer.core.MediaShareApiHandler,
    onSession: Function1<*, *>,
    onError: (Any?) -> Any?,
) = refreshIfDue(request, onSession as (ai.quaroren.tajweedformer.core.CoreSession) -> Unit, onError)

/** The stored lease (its build and the folder it grants), or null. */
fun ai.quaroren.tajweedformer.core.LeaseClient.currentLease(): ai.quaroren.tajweedformer.core.LeaseRecord? = readLeaseFile()

/** The build revision the lease is for. */
val ai.quaroren.tajweedformer.core.LeaseRecord.revision: String get() = build

/** The folder the lease grants the build from (the manifest store's base URL). */
val ai.quaroren.tajweedformer.core.LeaseRecord.keyGrant: String get() = base

// --- the cloud runtime's request state (CloudManager) ---

/** The version the app asked for: the config request pins it as the revision. */
var CloudManager.requestedVersion: String?
    get() = configRevision
    set(value) {
        configRevision = value
    }

/** The id of the SDK key, when the key is a recognised one. */
val CloudManager.licenseId: String? get() = keyStore?.keyId

/** The code the server stopped this launch with (a refusal of the key), or null. */
val CloudManager.lastErrorCode: String? get() = stopReason

/** Where the cloud's dispatch hook is kept (its UI dispatcher). */
val CloudManager.dispatcher: app.cloud.UiDispatcher get() = ui

// --- the signed remote config's sections (RemoteConfig.raw) ---

/** The license the config was signed for, or null. */
fun RemoteConfig.licenseId(): String? = raw["license_id"] as? String

/** The version shown for the recommended build, or null. */
fun RemoteConfig.displayVersion(): String? = recommended?.get("display_version") as? String

/** The config's acceleration section, or null when it has none. */
val RemoteConfig.acceleration: AccelerationSection?
    get() = (raw["acceleration"] as? Map<*, *>)?.let { AccelerationSection(it["allowed"] != false) }

/** The remote config's say on acceleration: [allowed] is false only when the config says so. */
class AccelerationSection(@JvmField val allowed: Boolean)

// --- the recited feed cache (app.cloud.RecitedFeedCache) ---

/** Whether the accelerated recitation program is active, so the core's recited feed is used. */
var app.cloud.RecitedFeedCache.accelerated: Boolean
    get() = sessionReady
    set(value) {
        sessionReady = value
    }

/** Moves the open take into the queue and reports what the core has finished. */
fun app.cloud.RecitedFeedCache.refresh() = flushReportsOnOpen()

/** Cancels the pending store flush. */
fun app.cloud.RecitedFeedCache.cancel() {
    storeFlushTask?.cancel(false)
}

/** The cache's own thread. */
val app.cloud.RecitedFeedCache.executor: java.util.concurrent.ScheduledExecutorService get() = storeExecutor

// --- build versions by revision (b.ModelRegistry) ---

object RevisionLabels {
    /** The version seen for [revision], or [revision] itself when none is known. */
    @JvmStatic
    fun versionFor(revision: String): String = b.ModelRegistry.nameCache[revision] ?: revision
}

/** The manifest of a prepared model. */
val ModelBundle2.manifest: ConfigSnapshot get() = config

// --- ModelClient's callbacks that carry two values (CallbackDispatch(kind, target, extra)) ---

object ClientCallbacks {
    /**
     * Kind 4: download progress; any bytes set the progressed flag, and bytes and total go to
     * the listener. Kind 5: the lease names the build's folder; the manifest is fetched from
     * it, must be for the key the lease was asked for, and its bytes are returned. Kind 7: the
     * cloud's dispatch hook; the argument goes to the app's hook.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun invoke(kind: Int, target: Any?, extra: Any?, arg: Any?): Any? = when (kind) {
        4 -> {
            val progress = arg as DownloadProgress
            if (progress.bytes > 0L) {
                (target as kotlin.jvm.internal.Ref.BooleanRef).element = true
            }
            (extra as (Long, Long) -> Unit).invoke(progress.bytes, progress.total)
        }
        5 -> {
            val store = target as DownloadManager
            store.storeKeyGrant(arg as String)
            val manifest = store.getManifest(true)
            if (manifest.keyInfo?.keyId != extra) {
                throw ModelIncompatibleError("the build's manifest is not for key " + extra)
            }
            java.io.File(store.folder, "manifest.json").readBytes()
        }
        7 -> (target as (Any?) -> Any?).invoke(arg)
        else -> throw IllegalArgumentException("no callback of kind $kind")
    }
}
