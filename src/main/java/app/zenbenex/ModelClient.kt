/*
 * Manages one process-wide client that resolves which model build to use from the cloud's signed
 * config, fetches and verifies its files into a per-build folder under the cache directory, and
 * opens it through the native core. Construction claims the single `activeClient` slot, builds the
 * cloud runtime, the optional core and the feed cache, and starts two background executors;
 * `close` tears these down in a fixed order and frees the slot. The suspend entry points serialise
 * on `mutex`, while store clean-up serialises on `stateLock`. Small marker and JSON files under
 * `models/`, `cloud/` and `core/` carry download progress, the current build and owed removals
 * across restarts. A separate path decides whether the device may run the accelerated program and
 * queues its files.
 */
package app.zenbenex

import ai.quaroren.tajweedformer.core.AccelerationPlan
import ai.quaroren.tajweedformer.core.CallbackDispatch
import ai.quaroren.tajweedformer.core.DispatchRecords
import ai.quaroren.tajweedformer.core.DispatchReference
import ai.quaroren.tajweedformer.core.KeyManager
import ai.quaroren.tajweedformer.core.LeaseClient
import ai.quaroren.tajweedformer.core.LeaseRequest
import ai.quaroren.tajweedformer.core.CipherEngine as LeaseStore
import ai.quaroren.tajweedformer.core.ModelInstaller
import ai.quaroren.tajweedformer.core.NativeState
import ai.quaroren.tajweedformer.core.ProbeException
import ai.quaroren.tajweedformer.core.PromotionInfo
import ai.quaroren.tajweedformer.core.Resolution
import ai.quaroren.tajweedformer.core.SourceFactory
import ai.quaroren.tajweedformer.core.SuspendContinuation
import ai.quaroren.tajweedformer.core.SuspendRunner
import app.cloud.AccessErrors
import app.cloud.CloudManager
import app.cloud.CloudOptions
import app.cloud.RemoteConfig as ConfigSnapshot
import app.cloud.ErrorCategories
import app.cloud.FailureDetail
import app.cloud.LicenseKey
import app.cloud.RecitedFeedCache
import app.diagnostics.failureDetailOf
import app.diagnostics.isAbort
import app.errors.report
import app.errors.withDetail
import app.errors.withFailure
import app.errors.withLocalState
import app.hooks.ClientListener
import app.host.HostContext
import app.json.parseJson
import app.json.toJsonString
import app.lifecycle.ClosingAction
import app.model.buildFromMap
import app.source.ModelSourceFactory2
import app.staging.DownloadStaging
import app.tasks.ClientTask
import app.zenbenex.ZenbenexError as ModelError
import app.zenbenex.ServiceProbe as ClientLambda
import app.zenbenex.FileEncoding as EntryEncoding
import app.zenbenex.FileRequirement as EntryRequirement
import app.zenbenex.ModelBundle2 as PreparedModel
import app.zenbenex.SortComparator as PartOrder
import app.zenbenex.InferenceEventForwarder as TelemetryService
import b.DownloadManager as ModelManifestStore
import app.zenbenex.FileEntry as ManifestEntry
import app.zenbenex.InvalidArgumentException as InvalidArgumentError
import app.zenbenex.ConfigSnapshot as Manifest
import app.zenbenex.ModelLoadTask as NpuPrepareTask
import app.zenbenex.ListenerRegistry as CancelToken
import app.zenbenex.DownloadFailedException as TransferException
import app.zenbenex.StorageFailedException as StorageException
import app.zenbenex.ClientException as ClientStateException
import app.zenbenex.DetailedException as PublicError
import app.zenbenex.NetworkNotPermittedException as NetworkNotPermittedError
import app.zenbenex.NeedsConnectionException as ConnectionRequiredError
import app.zenbenex.StorageFullException as StorageFullError
import app.zenbenex.VerificationIOException as NetworkDisallowedException
import app.zenbenex.InvalidModelError as UnencryptedBuildError
import app.zenbenex.ListenerRegistry2 as ListenerRegistry
import app.zenbenex.RuntimeUnsupportedException as RuntimeUnsupportedError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * The host application's access to Quran Lab cloud models: resolves the published build, keeps it
 * verified on disk and opens it on the device. Only one client may exist per process.
 */
class ModelClient @Throws(StorageException::class, ClientStateException::class, InvalidArgumentError::class) constructor(
    key: String,
    host: HostContext,
    @JvmField
    val config: ApiConfig,
) : AutoCloseable {

    /**
     * Read by the shown code only where `ensureSession` would compare a requested version; nothing
     * here assigns it.
     */
    @Volatile
    @JvmField
    var loadedVersion: String? = null

    /**
     * Set by the suspend entry points to the code of the error they are about to throw, so the
     * last failure stays readable after the exception is gone.
     */
    @Volatile
    @JvmField
    var lastErrorCode: String? = null

    /**
     * Listener slot for host callbacks; nothing shown here reads or assigns it.
     */
    @Volatile
    @JvmField
    var eventListener: ClientListener? = null

    /**
     * Key of the last model handled; nothing shown here reads or assigns it.
     */
    @Volatile
    @JvmField
    var lastModelKey: String? = null

    /**
     * Optional state-change hook held for the host; the shown code neither reads nor assigns it.
     */
    @Volatile @JvmField var onStateChange: app.config.DiagnosticFunction? = null

    /**
     * When `close` runs on this thread it skips waiting for `executor` to finish, since that
     * thread would otherwise wait on its own termination.
     */
    @Volatile
    @JvmField
    var ownerThread: Thread? = null

    @Volatile
    @JvmField
    var closed = false

    /**
     * Open session; replaced or cleared under `mutex` by `ensureSession` and `releaseModel`, and
     * cleared by `close` without it.
     */
    @Volatile
    @JvmField
    var activeSession: ModelLoader? = null

    /** The build key of the active session (set with it under closeLock). */
    @Volatile
    @JvmField
    var activeBuild: String? = null

    /**
     * Single worker thread, so tasks queued here (the start-up task and accelerated-file
     * preparation) run one after another in submission order.
     */
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory(0, this))

    /**
     * Serialises `ensureSession`, `downloadWhenReady` and `releaseModel`, so a session is never
     * opened, downloaded into and released at the same time.
     */
    @JvmField
    val mutex = Mutex()

    /**
     * Guards `clearDownloadState`, so two clears never interleave their delete and marker steps.
     */
    @JvmField
    val stateLock = Any()

    /**
     * Guards the one-time switch of `closed`, so a second `close` returns at once.
     */
    @JvmField
    val closeLock = Any()

    /** Cleanup actions run when construction fails or the client closes. */
    @JvmField
    val closeables = ArrayList<() -> Unit>()

    /**
     * Cloud runtime built in `init`; also published as `CloudManager.instance` until construction
     * fails or the client closes.
     */
    @JvmField
    val runtime: CloudManager

    /**
     * Created in `init` with this client as its owner.
     */
    @JvmField
    val clientTask: ClientTask

    /**
     * Counter started at zero in `init`.
     */
    @JvmField
    val sequence: AtomicLong

    /** The native core, or `null` when the key carries no license for it. */
    @JvmField
    val coreEngine: LeaseClient?

    @JvmField
    val dispatchService: RecitedFeedCache

    /**
     * Runs `TimedTask(this, 3)` every 10 seconds, first after 10 seconds; stopped with
     * `shutdownNow` in `close`.
     */
    @JvmField
    val scheduler: ScheduledExecutorService

    /**
     * Passed as the source factory to every manifest store built by `createManifestStore`.
     */
    @JvmField
    val sourceFactory: ModelSourceFactory2

    /**
     * Created on first access and cast to `VerdictCache` when a manifest store is built.
     */
    @JvmField
    val verdictCache: Lazy<Any?>

    /**
     * Handed to `store.prepare` and cancelled first thing in `close`, so a running preparation
     * sees the shutdown.
     */
    @JvmField
    val cancelToken: CancelToken

    /**
     * Created on first access and cast to `DispatchRecords` by the acceleration code.
     */
    @JvmField
    val records: Lazy<Any?>

    /**
     * Concurrent map created empty in `init`.
     */
    @JvmField
    val pending: ConcurrentHashMap<Any, Any>

    /** Denial reports already sent by this client. */
    @JvmField
    val denylist: MutableSet<String>

    /**
     * Holds the installer waiting for staging and a done flag, both changed under `staging.lock`
     * by `activateNpu`.
     */
    @JvmField
    val staging: DownloadStaging

    /**
     * Order matters here: the key is checked before the singleton slot is taken, and every step
     * after the slot is claimed either succeeds or undoes the claim.
     */
    init {
        // A key that does not parse fails before any state is touched, so no slot or file is left
        // behind.
        if (LicenseKey.parse(key) == null) {
            throw InvalidArgumentError("key", "it is not a Quran Lab key (qlk_v1_...)")
        }
        // The compare-and-set loop only repeats when the slot looked taken but was empty by the
        // time it was read again; if another client really holds it, construction fails with
        // `client_exists`.
        while (!activeClient.compareAndSet(null, this)) {
            if (activeClient.get() != null) {
                throw ClientStateException("client_exists")
            }
        }
        // Everything in this block runs cleanups and releases the slot on any failure, so a failed
        // constructor leaves no global instance or registered listener.
        val prepared = try {
            config.session.cacheDir.mkdirs()
            // `mkdirs` returns false both on failure and when the folder already exists, so the
            // directory check decides instead.
            if (!config.session.cacheDir.isDirectory) {
                throw StorageException(config.session.cacheDir.path, null)
            }
            val cloud = CloudManager(CloudOptions(key, config.baseUrl, config.interceptors), config.session)
            CloudManager.instance = cloud
            // The telemetry forwarder is registered globally once, and its removal is queued as a
            // cleanup for `close` or a failed construction.
            val monitor = TelemetryService(cloud, config.session.ioExecutor, ResultCallback(this, 7))
            ListenerRegistry.listeners.addIfAbsent(monitor)
            closeables.add(ClosingAction(9, monitor))
            val hook = config.dispatchHook
            if (hook != null) {
                // The dispatcher callback is only replaced when the host configured a hook.
                cloud.dispatcher.callback = CallbackDispatch(7, hook, cloud)
            }
            val registry = config.originRegistry
            if (registry != null) {
                closeables.add(registry.create(cloud))
            }
            cloud
        } catch (e: Throwable) {
            // Cleanup failures are swallowed so every queued cleanup still runs before the
            // original error is rethrown.
            for (cleanup in closeables) {
                try {
                    cleanup()
                } catch (ignored: Exception) {
                }
            }
            CloudManager.instance = null
            // Releases the slot only while it still points at this client, so a client created by
            // another thread in the meantime is never evicted.
            while (!activeClient.compareAndSet(this, null) && activeClient.get() === this) {
            }
            throw e
        }
        runtime = prepared
        ErrorCaptureRuntime.register(this, "Client")
        // A removal left owed by an interrupted clear is finished now; so is a store that still
        // holds files while the cloud reports an access failure.
        if (removalOwedMarker().exists() || runtime.access.currentFailure() != null && hasStoredFiles()) {
            clearDownloadState()
        }
        // From here on, access changes reported by the cloud call back into this client.
        runtime.access.onChange = ClientLambda(this, 0)
        val downloadReporter = config.vocabularyCache
        // Only matters when a download reporter is configured and a download state file is
        // present; read or parse errors are ignored.
        if (downloadReporter != null && downloadStateFile().isFile) {
            try {
                val map = parseJson(downloadStateFile().readText(Charsets.UTF_8)) as? Map<*, *>
                // Download state from the older unmetered-only format is rewritten to the version-only form.
                if (map != null && map.containsKey("unmetered_only")) {
                    // The rewritten file keeps just the version, and the reporter is told a
                    // download is in progress again.
                    downloadStateFile().writeText(toJsonString(linkedMapOf("version" to map["version"] as? String)))
                    downloadReporter.onDownloadStarted()
                }
            } catch (ignored: Exception) {
            }
        }
        val monitorFactory = config.downloadMonitor
        if (monitorFactory != null) {
            closeables.add(monitorFactory.create(this))
        }
        // Queued before any other task on the single worker, so it runs first.
        executor.execute(TimedTask(this, 2))
        clientTask = ClientTask(2, this)
        sequence = AtomicLong()
        val licenseKey = runtime.licenseKey
        // The core exists only when the runtime holds a license key; otherwise `requireCore` later
        // fails with `InvalidKeyError`.
        coreEngine = if (licenseKey != null) {
            val root = File(config.session.cacheDir, "core")
            // Key storage and the lease vault are created by host factories under `core/keys` and
            // `core/vault`, and cast to the types the core expects.
            val keyManager = config.keys(File(root, "keys")) as KeyManager
            val leaseStore = config.vault(File(root, "vault")) as LeaseStore
            LeaseClient(
                root,
                keyManager,
                leaseStore,
                runtime.baseLease,
                licenseKey,
                config.session.identity,
                ClientLambda(this, 5),
                ClientLambda(this, 6),
                ResultCallback(this, 1),
                config.session.clock,
                ClientLambda(this, 7),
                ClientLambda(this, 8),
                CacheEventHandler(this, 0),
                ResultCallback(this, 2),
                config.audioBytes,
                config.session.timeSource,
                ResultCallback(this, 3),
            )
        } else {
            null
        }
        // The feed cache shares the `core` folder with the core and is installed on the runtime
        // and on this client.
        val feedCache = RecitedFeedCache(
            File(config.session.cacheDir, "core"),
            runtime.telemetry,
            config.session.timeSource,
            ClientLambda(this, 13),
            ClientLambda(this, 14),
            ClientLambda(this, 15),
            ClientLambda(this, 16),
            ClientLambda(this, 17),
        )
        runtime.dispatchService = feedCache
        dispatchService = feedCache
        val service = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory2(2))
        // Fixed delay means the next run starts 10 seconds after the previous one ends, so runs
        // never overlap.
        service.scheduleWithFixedDelay(TimedTask(this, 3), 10000L, 10000L, TimeUnit.MILLISECONDS)
        scheduler = service
        sourceFactory = ModelSourceFactory2(2, this)
        // The two lazies defer building the verdict cache and the dispatch records until first
        // use.
        verdictCache = lazy(ClientLambda(this, 9))
        cancelToken = CancelToken()
        records = lazy(ClientLambda(this, 1))
        pending = ConcurrentHashMap()
        // A concurrent set, so the acceleration reporters on different threads can call `add`
        // safely and rely on its result.
        denylist = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
        // Staging starts with nothing pending; `activateNpu` fills it.
        staging = DownloadStaging(1)
    }

    /**
     * Holds the process-wide slot, fixed vocabularies and static helpers that need no client
     * instance.
     */
    companion object {
        /** The one live client of this process. */
        @JvmField
        val activeClient = AtomicReference<ModelClient?>(null)

        /**
         * Four network kind labels, in this order.
         */
        @JvmField
        val NETWORK_KINDS = listOf("unmetered", "metered", "none", "unknown")

        /**
         * Three protocol labels, in this order.
         */
        @JvmField
        val PROTOCOLS = listOf("h3", "h2", "http/1.1")

        /** Entry groups that mark the accelerated recitation program. */
        @JvmField
        val RECITED_GROUPS = setOf("recited", "recited-index")

        /** The same lists under the names the Java tasks read. */
        @JvmField
        val networkTypes = NETWORK_KINDS

        /**
         * Same set as `RECITED_GROUPS`, published under a second name.
         */
        @JvmField
        val recitationModes = RECITED_GROUPS

        /** Builds the lease request for [build], falling back to the locally stored manifest. */
        @JvmStatic
        fun buildCoreRequest(store: ModelManifestStore, build: EventBuilder): LeaseRequest {
            // The stored manifest is consulted only when `manifest.json` exists; a load failure is
            // treated like a missing file.
            val manifest = if (File(store.folder, "manifest.json").isFile) {
                try {
                    store.getManifest(false)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            // Values from the build win; the stored manifest only fills gaps. If either the key id
            // or the version is still missing, the build cannot be leased.
            val keyId = build.keyId ?: manifest?.keyInfo?.keyId ?: throw ModelIncompatibleError()
            // Example: a build with a version but no key id, and a stored manifest whose key info
            // has an id, yields a request with the build's version and the manifest's key id.
            val version = build.version ?: manifest?.version ?: throw ModelIncompatibleError()
            // The callback carries the store and key id so the core can hand results back to this
            // store.
            return LeaseRequest(build.transportName, version, build.payload, keyId, CallbackDispatch(5, store, keyId))
        }

        /**
         * Returns `<build label>:npu:<soc>:<context>`; this string indexes the dispatch records
         * and, with a reason appended, the `denylist` set.
         */
        @JvmStatic
        fun npuRecordKey(installer: ModelInstaller, soc: String, context: String): String {
            return installer.build.buildLabel() + ":npu:" + soc + ":" + context
        }

        /** Whether a failure leaves the recorded download state in place. */
        @JvmStatic
        fun keepsDownloadState(error: ModelError): Boolean {
            // A missing connection keeps state so the download can resume once the device is
            // online.
            if (error is ConnectionRequiredError) {
                return true
            }
            // Only transfer failures are looked at more closely; every other error returns false
            // and the state is discarded.
            if (error is TransferException) {
                // User cancellation, an abort and a config-area failure all leave the state in
                // place; any other transfer failure discards it.
                if (error.reason == "cancelled") {
                    return true
                }
                if (isAbort(error, false)) {
                    return true
                }
                if (error.detail?.area == "config") {
                    return true
                }
            }
            return false
        }

        /** Keeps letters, digits and `._-`; an empty result becomes `x`. */
        @JvmStatic
        fun sanitizedSegment(value: String): String {
            // Example: `a/b c.1` becomes `abc.1` and `///` becomes `x`, so the result is always a
            // non-empty single path segment.
            val builder = StringBuilder()
            for (ch in value) {
                if (Character.isLetterOrDigit(ch) || "._-".contains(ch)) {
                    builder.append(ch)
                }
            }
            val result = builder.toString()
            // The `x` fallback keeps two differently named inputs that both strip to nothing from
            // mapping to an empty folder name.
            return if (result.length == 0) "x" else result
        }

        /**
         * Sums the lengths of all regular files below `file`; any error during the walk returns 0
         * rather than a partial sum.
         */
        @JvmStatic
        fun directorySize(file: File): Long {
            return try {
                var total = 0L
                // Only files count; directories contribute nothing.
                for (entry in file.walkBottomUp().filter { it.isFile }) {
                    total += entry.length()
                }
                total
            } catch (e: Exception) {
                0L
            }
        }

        /** Whether the build folder holds any non-empty file besides its manifest. */
        @JvmStatic
        fun hasModelFiles(store: ModelManifestStore): Boolean {
            // Returns at the first match; walk errors are swallowed and end the search with false.
            try {
                for (file in store.folder.walkTopDown()) {
                    // An empty file or a lone manifest does not count, so a folder holding only
                    // `manifest.json` reads as empty.
                    if (file.isFile && file.name != "manifest.json" && file.length() > 0L) {
                        return true
                    }
                }
            } catch (e: Exception) {
            }
            return false
        }
    }

    /** Opens the build through the core, downloads what is missing and records it as the current build. */
    fun openModel(
        store: ModelManifestStore,
        build: EventBuilder,
        progress: (Long, Long) -> Unit,
        persist: Boolean = false,
        allowReplace: Boolean = activeSession == null,
    ): PreparedModel {
        // Fails early when the key has no core license or the native library is missing, before
        // any network or file work.
        val core = requireCore()
        try {
            // The core must accept a lease for this build before the manifest is fetched or any
            // file is downloaded.
            val request = buildCoreRequest(store, build)
            // The core reads from the build folder through the source factory.
            core.open(request, SourceFactory(0, store.folder))
        } catch (e: ProbeException) {
            // On refusal, the error is tagged with how much of the build is already on disk so the
            // caller can tell a fresh install from a stranded one.
            val error = e.error
            val folder = store.folder
            val manifestFile = File(folder, "manifest.json")
            // Starts as `partial` when any non-empty non-manifest file exists, else `none`; it
            // only rises to `complete` below.
            var localState = if (hasModelFiles(store)) "partial" else "none"
            if (manifestFile.isFile) {
                try {
                    // Any parse or read error here leaves the state at what was computed above.
                    val manifest = Manifest.parse(manifestFile.readBytes())
                    val deviceDir = File(folder, "device")
                    // The host's selected context is used only if the manifest lists it; otherwise
                    // the manifest default applies.
                    val context = runtime.selectedContext()?.takeIf { manifest.contexts.contains(it) } ?: manifest.defaultContext
                    val entries = ManifestEntries.entriesFor(manifest, context)
                    // Entries encoded as `QLE1` are checked only for presence under `device/`; all
                    // others must exist in the folder with the exact listed size.
                    val complete = entries.all { entry ->
                        if (entry.encoding == EntryEncoding.QLE1) {
                            File(deviceDir, entry.path()).isFile
                        } else {
                            val file = File(folder, entry.path())
                            file.isFile && file.length() == entry.size()
                        }
                    }
                    // `all` on an empty entry list is true, so a manifest listing no entries for
                    // the context also reads as complete.
                    if (complete) {
                        localState = "complete"
                    }
                } catch (ignored: Exception) {
                }
            }
            // The core's error is rethrown as is, with the computed state attached.
            error.withLocalState(localState)
            throw error
        }
        // A key grant from the current lease is stored only when the lease is for this build's
        // revision.
        core.currentLease()?.takeIf { it.revision == build.payload }?.keyGrant?.let { store.storeKeyGrant(it) }
        val manifest = try {
            // Forces a fetch only when no manifest is stored yet; otherwise the stored one may be
            // reused.
            store.getManifest(!File(store.folder, "manifest.json").isFile)
        } catch (e: TransferException) {
            // A transfer that failed because the network was not permitted becomes
            // `NetworkNotPermittedError`; all other transfer failures go through
            // `mapDownloadError` with the on-disk state and zero needed bytes.
            throw if (e.cause !is NetworkDisallowedException) {
                mapDownloadError(e, if (hasModelFiles(store)) "partial" else "none", 0L)
            } else {
                NetworkNotPermittedError(e)
            }
        }
        val verifyingCore = requireCore()
        // Builds without key info are rejected before the installer is created, so no file of them
        // is written.
        if (manifest.keyInfo == null) {
            throw UnencryptedBuildError(
                manifest.modelName + " " + (manifest.version ?: manifest.buildLabel()) +
                    " is not an encrypted build; SDK 4.0.3 opens encrypted builds only",
            )
        }
        // The installer gets both the parsed manifest and its raw bytes, together with the core
        // that verifies them and the feed cache.
        val installer = ModelInstaller(
            store.folder,
            manifest,
            File(store.folder, "manifest.json").readBytes(),
            verifyingCore,
            dispatchService,
        )
        // Same context choice as in the refusal path above.
        val context = runtime.selectedContext()?.takeIf { manifest.contexts.contains(it) } ?: manifest.defaultContext
        // The plan lists only the entries still to be fetched; an empty plan means everything is
        // present.
        val planned = store.plan(installer, context)
        if (!planned.isEmpty()) {
            // Example: two entries of 100 and 50 bytes with 10 and 0 extra bytes need 160 bytes.
            var needed = 0L
            for (entry in planned) {
                needed = entry.size() + entry.extraBytes + needed
            }
            // With no quota function, or when it returns null, the space check is skipped.
            val quota = config.storageQuota
            val available = quota?.invoke(store.folder)
            // Fails before any transfer when the quota is smaller than the total; the error
            // carries both numbers.
            if (available != null && available < needed) {
                val full = StorageFullError(needed, available)
                full.withFailure("storage", "quota")
                throw full
            }
            // Non-persistent downloads write `download.json` with the requested version and notify
            // the reporter; failures here are ignored so they never block the download.
            if (!persist) {
                val reporter = config.vocabularyCache
                if (reporter != null) {
                    try {
                        modelsDirectory().mkdirs()
                        downloadStateFile().writeText(toJsonString(linkedMapOf("version" to runtime.requestedVersion)))
                        reporter.onDownloadStarted()
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        // Set by the progress wrapper once any progress is reported, which the error path uses to
        // tell an untouched folder from a partial one.
        val progressed = Ref.BooleanRef()
        val prepared = try {
            // `allowReplace` defaults to true only when no session is open, so a running session's
            // files are not replaced unless the caller asks.
            store.prepare(installer, context, cancelToken, CallbackDispatch(4, progressed, progress), allowReplace)
        } catch (e: ModelError) {
            var error: ModelError = e
            // Only transfer failures are rewritten; other model errors pass through unchanged.
            if (error is TransferException) {
                // A disallowed network keeps its own error type instead of a generic transfer
                // failure.
                if (error.cause is NetworkDisallowedException) {
                    error = NetworkNotPermittedError(error)
                } else {
                    // `none` needs all three: no progress was reported, the plan covered every
                    // entry of the context, and the folder has no model files. Example: a plan of
                    // 5 of 5 entries, no progress, empty folder gives `none`; a plan of 3 of 5
                    // gives `partial`.
                    val localState = if (!progressed.element &&
                        planned.size >= ManifestEntries.entriesFor(manifest, context).size &&
                        !hasModelFiles(store)
                    ) {
                        "none"
                    } else {
                        "partial"
                    }
                    // Recomputes the bytes still needed so a storage-full mapping can report them.
                    var needed = 0L
                    for (entry in planned) {
                        needed += entry.size() + entry.extraBytes
                    }
                    error = mapDownloadError(error, localState, needed)
                }
            }
            // Cancellation, missing connection, aborts and config failures leave `download.json`
            // for a later resume; anything else removes it and notifies when not persistent.
            if (!keepsDownloadState(error)) {
                discardDownload(!persist)
            }
            throw error
        }
        // After success the state file is cleared if a download ran or a stale state file remains.
        if (!planned.isEmpty() || downloadStateFile().exists()) {
            discardDownload(!persist)
        }
        // `current.json` is what `readCurrentBuild`, `currentVersion` and `refreshCoreModel` later
        // read back.
        modelsDirectory().mkdirs()
        try {
            // Failure to write the record is ignored; the prepared model is still returned.
            File(modelsDirectory(), "current.json").writeText(
                toJsonString(
                    linkedMapOf(
                        "model_id" to build.transportName,
                        "repo" to build.secondary,
                        "build" to manifest.buildLabel(),
                        "version" to manifest.version,
                        "folder" to build.folder,
                        "key_id" to manifest.keyInfo?.keyId,
                    ),
                ),
            )
        } catch (ignored: Exception) {
        }
        // Only reached when preparation succeeded and the download state was handled.
        return prepared
    }

    /** Records why acceleration is unavailable and queues the download of missing accelerated files. */
    fun scheduleAcceleration(store: ModelManifestStore, installer: ModelInstaller, context: String, session: ModelLoader) {
        // The plan carries the usable files, or an error string with a category and whether it
        // came from the deny check.
        val plan = resolveAcceleration(installer, context)
        val error = plan.error
        if (error != null) {
            val cloud = runtime
            val settings = config
            val soc = settings.osBuildReport
            // Reasons are only recorded and reported when the host supplies a chip identifier.
            if (soc != null) {
                val recordKey = npuRecordKey(installer, soc, context)
                val manifest = installer.build
                // Deny-check results are reported only once per record key and reason for the life
                // of this client.
                if (plan.denied) {
                    // `add` returns false for a pair already sent, which skips the telemetry.
                    if (denylist.add(recordKey + "|" + error)) {
                        try {
                            // Reasons are cut to 120 characters; send failures are ignored.
                            cloud.telemetry.send(
                                PromotionInfo(
                                    soc = soc,
                                    build = manifest.buildLabel(),
                                    context = context,
                                    accelerated = false,
                                    stage = "download",
                                    category = "denylist",
                                    reason = error.take(120),
                                    version = manifest.version ?: "",
                                ),
                            )
                        } catch (ignored: Exception) {
                        }
                    }
                } else {
                    // Other reasons are written to the dispatch records with the resolved library
                    // name, or `none`, and then sent on every call.
                    val dispatchRecords = records.value as DispatchRecords
                    val os = settings.osName
                    // The host time source is read and converted to a long for the record.
                    val now = (settings.session.timeSource() as Number).toLong()
                    // `resolution` may be null when the plan was made before a dispatch library
                    // was resolved.
                    val resolution = plan.resolution as Resolution?
                    var library = "none"
                    if (resolution != null) {
                        val info = resolution.library
                        if (info != null) {
                            val name = info.name
                            if (name != null) {
                                library = name
                            }
                        }
                    }
                    // Recorded as unsupported together with the OS name and time, which `isDenied`
                    // in `resolveAcceleration` later consults.
                    dispatchRecords.record(recordKey, "unsupported", error, "4.0.3", os, now, mapOf("dispatch" to library))
                    try {
                        // A missing category is reported as `other`.
                        cloud.telemetry.send(
                            PromotionInfo(
                                soc = soc,
                                build = manifest.buildLabel(),
                                context = context,
                                accelerated = false,
                                stage = "download",
                                category = plan.category ?: "other",
                                reason = error.take(120),
                                version = manifest.version ?: "",
                            ),
                        )
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        // When the plan carries an error its file list is empty, so nothing is queued below.
        val files = plan.files
        val missing = ArrayList<ManifestEntry>()
        for (entry in files) {
            // A file counts as missing only if the installer has not verified it and the store's
            // object index does not hold it.
            if (!installer.isReady(entry) && !store.objectIndex().contains(entry)) {
                missing.add(entry)
            }
        }
        // Nothing is queued after `close` has started.
        if (!missing.isEmpty() && !closed) {
            // Tells the task whether none of the plan's files is ready yet.
            val noneReady = files.none { installer.isReady(it) }
            // Runs on the single worker, after any task already queued there.
            executor.execute(NpuPrepareTask(this, installer, context, noneReady, session, plan, store, missing))
        }
    }

    /**
     * All stored builds, `current.json` and `download.json` live under this folder.
     */
    fun modelsDirectory(): File {
        return File(config.session.cacheDir, "models")
    }

    /**
     * Present while a non-persistent download is in progress or kept for a resume.
     */
    fun downloadStateFile(): File {
        return File(modelsDirectory(), "download.json")
    }

    /** Written before the model store is cleared and removed once it is certainly empty. */
    fun removalOwedMarker(): File {
        // Kept in `cloud/`, outside the models folder, so clearing that folder cannot delete it.
        return File(File(config.session.cacheDir, "cloud"), "models-removal-owed")
    }

    /**
     * Path only; the shown code does not create or read it.
     */
    fun sessionRanMarker(): File {
        return File(File(config.session.cacheDir, "core"), "session-ran")
    }

    /**
     * True at the first regular file anywhere below `models/`; walk errors are swallowed and read
     * as false.
     */
    fun hasStoredFiles(): Boolean {
        try {
            for (file in modelsDirectory().walkTopDown()) {
                if (file.isFile) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /** The version of the open or last recorded build, or `null`. */
    fun currentVersion(): String? {
        // Any exception from here on returns null.
        try {
            val session = activeSession
            if (session != null) {
                // An open session's version wins when it is non-empty; an empty or missing one
                // falls through to the record.
                val version = (session.config.manifest.version ?: "").takeIf { it.length > 0 }
                if (version != null) {
                    return version
                }
            }
            // The recorded build counts only if its folder still has a manifest.
            val build = readCurrentBuild()
            if (build != null && File(buildDirectory(build), "manifest.json").isFile) {
                var version = build.version
                // With no stored version, a label is derived from the revision.
                if (version == null) {
                    version = RevisionLabels.versionFor(build.payload)
                    // A derived label equal to the revision itself means no label was found, so
                    // null is returned rather than the raw revision.
                    if (version == build.payload) {
                        return null
                    }
                }
                return version
            }
        } catch (e: Exception) {
        }
        return null
    }

    /** Returns the open session, or replaces it with a freshly opened one. */
    suspend fun ensureSession(): ModelLoader {
        // Always null here, so an open session is reused whenever the cloud reports no access
        // failure.
        val requested: String? = null
        // Errors from inside the locked block are turned into a `ModelError` and handled after the
        // try.
        val error: ModelError = try {
            // Checked before waiting for the lock and again inside it, since the client may close
            // while this call waits.
            ensureOpen()
            // The return inside the try skips the error handling when a session is obtained.
            return mutex.withLock {
                ensureOpen()
                val current = activeSession
                // An access failure forces the session to be closed and reopened even if one is
                // open.
                if (current != null && runtime.access.currentFailure() == null) {
                    if (requested == null) {
                        return@withLock current
                    }
                    val version = current.config.manifest.version
                    if ((version ?: "") == requested || requested == loadedVersion) {
                        return@withLock current
                    }
                }
                // The old session is closed and cleared before a new one is opened, so a failed
                // open leaves no session.
                activeSession?.close()
                activeSession = null
                // Opening runs through the suspend runner; the result is stored as the active
                // session by that task, not here.
                SuspendRunner.run(SessionOpenTask(this, requested)) as ModelLoader
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: ModelError) {
            e
        } catch (e: Throwable) {
            ModelError.from(e)
        }
        // If the caller was cancelled while the error occurred, cancellation is thrown instead of
        // the error.
        coroutineContext.ensureActive()
        // The error code is stored and the error reported before it is thrown.
        lastErrorCode = error.code
        error.report()
        throw error
    }

    /**
     * Sends a `lease_no_accel` denylist report once per record key for this client; without a chip
     * identifier nothing is sent.
     */
    fun reportNoAccelLease(installer: ModelInstaller, context: String) {
        val soc = config.osBuildReport
        if (soc != null) {
            val recordKey = npuRecordKey(installer, soc, context)
            val manifest = installer.build
            // The set membership makes repeat calls for the same build, chip and context silent.
            if (denylist.add(recordKey + "|lease_no_accel")) {
                try {
                    runtime.telemetry.send(
                        PromotionInfo(
                            soc = soc,
                            build = manifest.buildLabel(),
                            context = context,
                            accelerated = false,
                            stage = "download",
                            category = "denylist",
                            reason = "lease_no_accel",
                            version = manifest.version ?: "",
                        ),
                    )
                } catch (e: Exception) {
                }
            }
        }
    }

    /** Downloads the current build on the I/O dispatcher, one preparation at a time. */
    suspend fun downloadWhenReady(progress: (Long, Long) -> Unit) {
        // Same error handling as `ensureSession`: cancellation rethrown, other errors recorded,
        // reported and thrown.
        val error: ModelError = try {
            ensureOpen()
            mutex.withLock {
                // Rechecked inside the lock because the client may have closed while this call
                // waited.
                ensureOpen()
                // The download runs on the I/O dispatcher while the lock is still held, so no
                // session open or release can interleave.
                withContext(Dispatchers.IO, SuspendContinuation(this, progress))
            }
            return
        } catch (e: CancellationException) {
            throw e
        } catch (e: ModelError) {
            e
        } catch (e: Throwable) {
            ModelError.from(e)
        }
        // A cancelled caller gets cancellation rather than the error.
        coroutineContext.ensureActive()
        lastErrorCode = error.code
        error.report()
        throw error
    }

    /** Hands the accelerated program to the dispatch service when the device may use it. */
    fun activateNpu(installer: ModelInstaller) {
        // Acceleration is switched off and staging cleared first, so any early return leaves the
        // device on the plain path.
        dispatchService.accelerated = false
        // Both fields change under the staging lock so the staging worker never sees a
        // half-updated pair.
        synchronized(staging.lock) {
            staging.pending = null
            staging.done = false
        }
        // When acceleration is not allowed, nothing after the reset runs.
        if (isNpuAllowed()) {
            // Picks the first extra entry in a recitation group that supports Android.
            val entry = installer.build.extras.firstOrNull { RECITED_GROUPS.contains(it.group) && it.supports("android") }
            // Without such an entry, or before the installer has verified it, acceleration stays
            // off.
            if (entry == null || !installer.isReady(entry)) {
                return
            }
            // The installer is staged under the lock before scheduling, so the scheduled work
            // finds it.
            synchronized(staging.lock) {
                staging.pending = installer
                staging.done = false
            }
            // Scheduled before the flag is raised.
            staging.schedule()
            // The flag is raised before the refresh, and stays raised even if the refresh throws.
            dispatchService.accelerated = true
            try {
                // Refresh failures are ignored.
                dispatchService.refresh()
                return
            } catch (e: Exception) {
                return
            }
        }
    }

    /**
     * Needs acceleration enabled in telemetry; then a remote config can only veto it with an
     * explicit `allowed` of false, and a missing config or missing acceleration section allows it.
     */
    fun isNpuAllowed(): Boolean {
        if (runtime.telemetry.accelerationEnabled) {
            val snapshot = runtime.remoteConfig.current()
            if (snapshot != null) {
                val acceleration = snapshot.acceleration
                // Example: a config whose acceleration section has `allowed` false returns false
                // even with telemetry acceleration enabled.
                if (acceleration != null && !acceleration.allowed) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /** Renews the core's lease for the recorded build when the core asks for it. */
    fun refreshCoreModel() {
        // Without a core there is nothing to renew.
        val core = coreEngine
        if (core != null) {
            try {
                // Only runs when the core reports that its lease needs renewing.
                if (core.needsRefresh()) {
                    // Renewal works from `current.json`; with no recorded build it does nothing.
                    val build = readCurrentBuild()
                    if (build != null) {
                        val store = createManifestStore(build)
                        val request = buildCoreRequest(store, build)
                        // Every failure in this path is swallowed.
                        core.refresh(request, SourceFactory(0, store.folder), ResultCallback(this, 6))
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /** Closes the open session and releases the model on the I/O dispatcher. */
    suspend fun releaseModel() {
        // Same error handling as `ensureSession`.
        val error: ModelError = try {
            ensureOpen()
            mutex.withLock {
                // The session is closed and cleared before the release work on the I/O dispatcher,
                // all under the lock.
                activeSession?.close()
                activeSession = null
                // Runs on the I/O dispatcher with the lock still held.
                withContext(Dispatchers.IO, ReleaseTask(this))
            }
            return
        } catch (e: CancellationException) {
            throw e
        } catch (e: ModelError) {
            e
        } catch (e: Throwable) {
            ModelError.from(e)
        }
        coroutineContext.ensureActive()
        lastErrorCode = error.code
        error.report()
        throw error
    }

    /**
     * Deletes the stored models and reports whether the store is certainly empty. The removal marker
     * is written first and only removed once nothing is left.
     */
    fun clearDownloadState(): Boolean {
        var cleared: Boolean
        // The whole clear runs under `stateLock` so concurrent clears do not interleave.
        synchronized(stateLock) {
            // Cached verdicts are dropped first, since the files they describe are about to go.
            VerdictCache.entries.clear()
            try {
                // The marker is written before anything is deleted, so an interrupted clear is
                // redone by the constructor or `verifyAccess`; write failures are ignored.
                removalOwedMarker().parentFile?.mkdirs()
                removalOwedMarker().writeText("owed\n")
            } catch (e: Exception) {
            }
            cleared = false
            try {
                // Top-level files such as `current.json` and `download.json` are deleted here;
                // delete failures are not checked.
                val files = modelsDirectory().listFiles()
                if (files != null) {
                    for (file in files) {
                        if (file.isFile) {
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
            }
            val storeCleared = try {
                // A missing folder counts as cleared; otherwise the host's remover decides, and
                // any exception counts as not cleared.
                !modelsDirectory().exists() || (config.removeModelStore(modelsDirectory()) as Boolean)
            } catch (e: Exception) {
                false
            }
            // The marker is removed, and true returned, only when the remover succeeded and no
            // file remains anywhere below `models/`.
            if (storeCleared && !hasStoredFiles()) {
                removalOwedMarker().delete()
                cleared = true
            }
        }
        return cleared
    }

    /**
     * Idempotent: only the first call does any work.
     */
    override fun close() {
        // The flag is set under the lock so two concurrent closes cannot both proceed.
        synchronized(closeLock) {
            if (closed) {
                return
            }
            closed = true
        }
        // A 3-second budget in nanoseconds, shared by everything up to the wait for the worker.
        val deadline = System.nanoTime() + 3000000000L
        // Cancelled first so an in-flight preparation stops before its session and services are
        // torn down.
        cancelToken.cancel()
        try {
            activeSession?.close()
        } catch (e: Exception) {
        }
        activeSession = null
        try {
            // Each teardown step swallows its own failure so the later steps still run.
            dispatchService.cancel()
            dispatchService.executor.shutdown()
        } catch (e: Exception) {
        }
        try {
            val telemetry = runtime.telemetry
            // Telemetry shuts down under its own lock.
            synchronized(telemetry.lock) {
                telemetry.shutdown()
            }
        } catch (e: Exception) {
        }
        try {
            coreEngine?.close()
        } catch (e: Exception) {
        }
        // `shutdownNow` stops the 10-second task without waiting for it.
        scheduler.shutdownNow()
        // Cleanups queued during construction run after the services they may depend on are
        // stopped.
        for (cleanup in closeables) {
            try {
                cleanup()
            } catch (e: Exception) {
            }
        }
        // The global runtime pointer is cleared before the worker is stopped.
        CloudManager.instance = null
        // Queued tasks may still finish; no new ones are accepted.
        executor.shutdown()
        // The owner worker cannot wait for its own termination.
        if (Thread.currentThread() !== ownerThread) {
            try {
                // Waits only for what is left of the 3-second budget. Example: if the steps above
                // took 1.2 s, it waits 1800 ms; past 3 s, `max` makes it 0.
                executor.awaitTermination(max(0L, (deadline - System.nanoTime()) / 1000000), TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        // The slot is freed only while it still points at this client.
        while (!activeClient.compareAndSet(this, null) && activeClient.get() === this) {
        }
        // Removes this client from the error capture registry that `init` joined.
        ErrorCaptureRuntime.clients.remove(this)
    }

    /** Decides which accelerated files of the build this device may use, or why none. */
    fun resolveAcceleration(installer: ModelInstaller, context: String): AccelerationPlan {
        val settings = config
        val soc = settings.osBuildReport
        // Without a chip identifier the record key is empty, but the method returns before it is
        // used.
        val recordKey = if (soc != null) npuRecordKey(installer, soc, context) else ""
        val manifest = installer.build
        // Created lazily on first use by either acceleration method.
        val dispatchRecords = records.value as DispatchRecords
        val os = settings.osName
        val now = (settings.session.timeSource() as Number).toLong()
        // A reference to this client's `dispatch` method, invoked below with the chip identifier
        // to get a `Resolution`.
        val dispatchFunction = DispatchReference(
            1,
            this,
            ModelClient::class.java,
            "dispatch",
            "dispatch(Ljava/lang/String;)Lai/quaroren/tajweedformer/core/DispatchLibrary\$Resolution;",
            0,
            0,
            2,
        )
        // Whether a remote config snapshot has been loaded; without one, usable files are
        // withheld.
        val configured = runtime.remoteConfig.current() != null
        // Invoked with the chip identifier; a non-null string is the deny reason.
        val denyCheck = AccelDenyCheck(this, installer, 0)
        val none = emptyList<ManifestEntry>()
        // No chip identifier means no acceleration and no error to report.
        if (soc == null) {
            return AccelerationPlan(none)
        }
        var files: List<ManifestEntry>
        // Contexts listed as CPU-only never get accelerated files.
        if (!ManifestEntries.cpuOnlyContexts.contains(context)) {
            val candidates = ArrayList<ManifestEntry>()
            // Candidates must be optional, in an NPU group, support Android and match both this
            // chip and this context.
            for (entry in manifest.extras) {
                if (entry.requirement == EntryRequirement.OPTIONAL && ManifestEntries.npuGroups.contains(entry.group) &&
                    entry.supports("android") && entry.soc == soc && entry.context == context
                ) {
                    candidates.add(entry)
                }
            }
            files = candidates
            // Model and part entries are keyed by path, and deltas by path without `.qlpd`, so a
            // model and its delta share one name.
            val models = candidates.filter { it.group == "npu-model" || it.group == "npu-part" }.associateBy { it.path() }
            // Deltas whose path does not end in `.qlpd` are left out of the pairing.
            val deltas = candidates
                .filter { it.group == "npu-delta" && it.path().endsWith(".qlpd") }
                .associateBy { it.path().removeSuffix(".qlpd") }
            // Each name becomes one part, in the order set by the part comparator.
            val parts = (models.keys + deltas.keys).sortedWith(PartOrder(3)).map { name ->
                val model = models[name]
                val delta = deltas[name]
                // A part is split when its model is in `npu-part`; with no model it is split when
                // the name matches the part pattern; a model in `npu-model` is whole.
                val split = if (model?.group != "npu-part") {
                    if (model == null) ManifestEntries.partPattern.containsMatchIn(name) else false
                } else {
                    true
                }
                NpuPart(name, model, delta, split)
            }
            // Example: `net.bin` as `npu-model` plus `net.bin.qlpd` as a delta is one whole part,
            // and with exactly one `npu-io` and one `npu-masks` entry the candidates are kept; a
            // whole part next to a split one empties the list.
            val wholeCount = parts.count { !it.isSplit }
            val splitCount = parts.count { it.isSplit }
            // Exactly one whole program or only split parts, plus one io and one masks entry.
            if (!(wholeCount == 1 && splitCount == 0) && !(wholeCount == 0 && splitCount >= 1) ||
                ManifestEntries.countGroup("npu-io", candidates) != 1 ||
                ManifestEntries.countGroup("npu-masks", candidates) != 1
            ) {
                files = none
            }
        } else {
            files = none
        }
        // Nothing is checked further when no files qualify or the record is suppressed; the plan
        // at the end carries no error.
        if (!files.isEmpty() && !dispatchRecords.isSuppressed(recordKey)) {
            // Without a remote config snapshot the files are withheld without an error.
            if (!configured) {
                return AccelerationPlan(none)
            }
            // A deny reason returns a denied plan, which `scheduleAcceleration` reports once per
            // reason.
            val denial = denyCheck(soc) as String?
            if (denial != null) {
                return AccelerationPlan(none, "accel_deny: " + denial, "denylist", denied = true)
            }
            // The dispatch library is resolved only after the deny check.
            val resolution = dispatchFunction(soc) as Resolution
            val library = resolution.library
            val libraryName = library?.name ?: "none"
            // A record already denied for this SDK label, OS, time and library returns no files
            // and no error, so it is not reported again.
            if (dispatchRecords.isDenied(recordKey, "4.0.3", os, now, libraryName)) {
                return AccelerationPlan(none, resolution = resolution)
            }
            var loadError: String? = null
            try {
                // A host-reported load error wins over the library checks; exceptions from the
                // host check are ignored.
                loadError = settings.acceleratorLoadError(soc) as String?
            } catch (e: Exception) {
            }
            if (loadError != null) {
                return AccelerationPlan(none, loadError, "load_error", resolution)
            }
            // Without a dispatch library the resolution's own error, or a generic message naming
            // the chip, is reported as a load error.
            if (library == null) {
                val message = resolution.error ?: ("no dispatch library for " + soc)
                return AccelerationPlan(none, message, "load_error", resolution)
            }
            val promotedName = library.name ?: "none"
            // A program not yet promoted for this library needs a self-test set in the build, else
            // the plan explains that it can never be promoted.
            if (!dispatchRecords.isPromoted(recordKey, promotedName)) {
                val selfTest = ManifestEntries.selfTestEntries(manifest, context)
                // The set needs a `selftest.json`, an `expected_<context>.json` and at least one
                // `.s16` file.
                val hasSelfTestSet = selfTest.any { it.path().endsWith("/selftest.json") || it.path() == "selftest.json" } &&
                    selfTest.any { it.path().endsWith("expected_" + context + ".json") } &&
                    selfTest.any { it.path().endsWith(".s16") }
                if (!hasSelfTestSet) {
                    return AccelerationPlan(
                        none,
                        "the build lists no self-test set for " + context + ": its program is never promoted",
                        "other",
                        resolution,
                    )
                }
            }
            // Deltas are dropped, since only full model and part files are handed on.
            val native = ArrayList<ManifestEntry>()
            for (entry in files) {
                if (entry.group != "npu-delta") {
                    native.add(entry)
                }
            }
            // At least one model or part must remain; a program shipped only as deltas gives an
            // explanatory error instead.
            if (native.any { it.group == "npu-model" || it.group == "npu-part" }) {
                return AccelerationPlan(native, resolution = resolution)
            }
            return AccelerationPlan(
                none,
                "the build ships " + soc + "'s program only as deltas, which the Core does not read",
                "other",
                resolution,
            )
        }
        return AccelerationPlan(none)
    }

    /**
     * Deletes `download.json` and, when `notify` is set, tells the reporter the download ended;
     * every failure is ignored.
     */
    fun discardDownload(notify: Boolean) {
        try {
            downloadStateFile().delete()
        } catch (e: Exception) {
        }
        // `openModel` passes `!persist`, so only non-persistent downloads, which are the ones that
        // announced a start, announce an end.
        if (notify) {
            try {
                config.vocabularyCache?.onDownloadFinished()
            } catch (e: Exception) {
            }
        }
    }

    /** Maps a transfer failure to the closest public error. */
    fun mapDownloadError(error: TransferException, localState: String, needed: Long): PublicError {
        // The failure detail and on-disk state choose the category; categories without a case
        // return the original error.
        val detail = failureDetailOf(error)
        // Three categories get their own public error; any other category returns the transfer
        // error unchanged.
        when (ErrorCategories.categorize(detail.area, detail.kind, localState, detail.code)) {
            "storage_full" -> {
                var available = 0L
                try {
                    val quota = config.storageQuota
                    available = if (quota != null) {
                        // A quota that returns null falls back to the folder's usable space; any
                        // exception leaves the reported space at 0.
                        quota(modelsDirectory()) ?: modelsDirectory().usableSpace
                    } else {
                        modelsDirectory().usableSpace
                    }
                } catch (e: Exception) {
                }
                val full = StorageFullError(needed, available)
                full.withDetail(detail)
                return full
            }
            "needs_connection" -> {
                val connection = ConnectionRequiredError(error)
                connection.withLocalState(localState)
                return connection
            }
            "storage_failed" -> return StorageException(error.path, error)
        }
        return error
    }

    /** Clears an owed removal and throws the access failure the cloud reported, if any. */
    @Throws(PublicError::class)
    fun verifyAccess(store: ModelManifestStore) {
        // An owed removal is finished before access is checked.
        if (removalOwedMarker().exists()) {
            clearDownloadState()
        }
        val cloud = runtime
        // Only when the cloud reports an access failure is anything fetched.
        if (cloud.access.currentFailure() != null) {
            try {
                // A forced manifest fetch gives the cloud a chance to clear the failure; its own
                // errors are ignored.
                store.getManifest(true)
            } catch (e: ModelError) {
            }
            // Read again, since the fetch may have cleared or changed it.
            val failure = cloud.access.currentFailure()
            if (failure != null) {
                throw AccessErrors.forFailure(failure.reason as String, config.session.identity.bundleId)
            }
        }
    }

    /**
     * Builds the store for a build's folder, wired to this client's sources, interceptors,
     * transport, retry policy and verdict cache.
     */
    fun createManifestStore(build: EventBuilder): ModelManifestStore {
        val revision = build.payload
        val folder = buildDirectory(build)
        // The grant comes from the current lease only when that lease is for this revision;
        // otherwise an empty string is passed.
        val keyGrant = coreEngine?.currentLease()?.takeIf { it.revision == revision }?.keyGrant ?: ""
        val cloud = runtime
        // A second source factory bound to the cloud runtime, next to the client-wide
        // `sourceFactory`.
        val sources = ModelSourceFactory2(cloud)
        val settings = config
        val decorator = RequestDecorator(14, settings.interceptors)
        return ModelManifestStore(
            folder,
            keyGrant,
            sourceFactory,
            sources,
            decorator,
            revision,
            build.version,
            settings.httpTransport,
            settings.retryPolicy,
            cloud.delivery,
            verdictCache.value as VerdictCache,
        )
    }

    /** Resolves the build to use from the signed config, falling back to the recorded current build. */
    fun resolveBuild(version: String?, forceRefresh: Boolean): EventBuilder {
        // The requested version is recorded on the runtime before the config is read.
        runtime.requestedVersion = version
        var snapshot: ConfigSnapshot? = runtime.remoteConfig.current()
        var detail: FailureDetail? = null
        // An existing snapshot is reused unless it has no string revision or the requested version
        // differs from the runtime's config revision.
        if (!forceRefresh && snapshot != null) {
            // Read from the snapshot payload only to decide on a refresh.
            val revision = snapshot.payload()?.get("revision")
            if ((revision as? String) == null || version != runtime.configRevision()) {
                snapshot = runtime.refreshConfig(false)
            }
        } else {
            // Forced calls, or calls with no snapshot yet, always refresh.
            snapshot = runtime.refreshConfig(false)
        }
        val bundleId = config.session.identity.bundleId
        val failure = runtime.access.currentFailure()
        // An access failure is thrown unless it is scoped to the CDN and CDN access is still
        // allowed.
        if (failure != null && ((failure.scope as String?) != "cdn" || !runtime.access.cdnAllowed)) {
            throw AccessErrors.forFailure(failure.reason as String, bundleId)
        }
        // A config-status error is preferred; failing that, one is built from the runtime's last
        // error code. It is only thrown if no build can be used.
        var error: PublicError? = ModelError.fromConfigStatus(
            runtime.configStatus,
            runtime.licenseId ?: snapshot?.licenseId(),
            bundleId,
            true,
        )
        // Both lookups use the runtime's license id, falling back to the snapshot's.
        if (error == null) {
            error = ModelError.fromErrorCode(runtime.lastErrorCode, runtime.licenseId ?: snapshot?.licenseId(), bundleId)
        }
        val payload = snapshot?.payload()
        var build: EventBuilder? = null
        // A build is taken from the payload only when model, revision, model id and folder are all
        // present.
        if (payload != null && snapshot != null) {
            val model = payload["model"] as? String
            val revision = payload["revision"] as? String
            val modelId = payload["model_id"] as? String
            // A missing folder defaults to `sdk/` plus the model id.
            val folder = payload["folder"] as? String ?: modelId?.let { "sdk/" + it }
            if (model != null && revision != null && modelId != null && folder != null) {
                val buildVersion = snapshot.buildVersion()
                val keyId = snapshot.payload()?.get("key_id") as? String
                // A key id is kept only when it matches the snapshot's pattern; otherwise the
                // build has none and `buildCoreRequest` falls back to the stored manifest.
                val validKeyId = if (keyId != null && ConfigSnapshot.md5Pattern.matches(keyId)) keyId else null
                build = EventBuilder(modelId, model, revision, buildVersion, folder, validKeyId)
            }
        }
        // The config build is accepted when no version was asked for, it has none, or its version
        // or display version matches. Example: asking for `B` while the config offers `A` falls
        // through to the recorded build.
        if (build != null && (version == null || build.version == null || build.version == version ||
                snapshot?.displayVersion() == version)
        ) {
            runtime.selectedBuild = Pair(build.version, build.payload)
            return build
        }
        // The recorded build is used only when it matches the requested version, or none was
        // requested, and its manifest is still on disk.
        val stored = readCurrentBuild()
        if (stored != null && (version == null || stored.version == version)) {
            if (File(buildDirectory(stored), "manifest.json").isFile) {
                runtime.selectedBuild = Pair(stored.version, stored.payload)
                return stored
            }
        }
        val lastFailure = runtime.lastFailure
        // With no usable build, a config error is thrown with the last failure as detail if that
        // failure was a refusal, else with a synthesized `config/refused` detail holding the
        // config status.
        if (error != null) {
            if (lastFailure != null) {
                if (lastFailure.kind == "refused") {
                    detail = lastFailure
                }
                if (detail != null) {
                    error.withDetail(detail)
                    throw error
                }
            }
            // Also reached when a last failure exists but was not a refusal.
            detail = FailureDetail("config", "refused", code = runtime.configStatus)
            error.withDetail(detail)
            throw error
        }
        // A snapshot without a payload means the service has no build for this key.
        if (snapshot != null && payload == null) {
            val unavailable = ModelIncompatibleError()
            unavailable.withFailure("config", "unavailable")
            throw unavailable
        }
        // A blocked network is reported with the last failure, or a synthesized config network
        // detail.
        if (runtime.lastErrorCode == "network_not_permitted") {
            val blocked = NetworkNotPermittedError(null)
            blocked.withDetail(lastFailure ?: FailureDetail("config", "network"))
            throw blocked
        }
        // A last failure in the download-failed category becomes a transfer error whose message
        // depends on its kind.
        if (lastFailure != null) {
            if (ErrorCategories.categorize(lastFailure.area, lastFailure.kind, "none", lastFailure.code) == "download_failed") {
                val message = when (lastFailure.kind) {
                    "timeout" -> "the server did not answer in time"
                    "expired" -> "the signed config has expired"
                    "parse" -> "the signed config cannot be read"
                    "signature" -> "the signed config does not verify"
                    else -> lastFailure.status?.let { "the server answered " + it.toInt() } ?: "the server's answer failed"
                }
                val failed = TransferException("config", message, null)
                failed.withDetail(lastFailure)
                throw failed
            }
        }
        // Anything else is treated as offline with nothing on disk.
        val offline = ConnectionRequiredError(null)
        offline.withDetail(lastFailure ?: FailureDetail("config", "network"))
        offline.withLocalState("none")
        throw offline
    }

    /**
     * Guards the suspend entry points; `close` makes every later call fail here.
     */
    @Throws(InvalidArgumentError::class)
    fun ensureOpen() {
        if (closed) {
            throw InvalidArgumentError("client", "it is closed")
        }
    }

    /** The native core, or an error when the key has no core license or the library did not load. */
    fun requireCore(): LeaseClient {
        // A client built from a key without a core license has no core and fails here.
        val core = coreEngine ?: throw InvalidKeyError()
        // The native load flag is read on every call.
        if (!(NativeState.nativeLoaded.value as Boolean)) {
            throw RuntimeUnsupportedError(
                "the Quran Lab Core did not load on this device (" + (System.getProperty("os.arch") ?: "unknown") + "): " +
                    NativeState.loadError,
            )
        }
        return core
    }

    /**
     * Returns null when `current.json` is missing, unreadable, not a JSON object or rejected by
     * `buildFromMap`.
     */
    fun readCurrentBuild(): EventBuilder? {
        return try {
            val parsed = parseJson(File(modelsDirectory(), "current.json").readText(Charsets.UTF_8))
            buildFromMap(parsed as Map<*, *>)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Maps a build to `models/<model id>/<revision>`, each segment passed through
     * `sanitizedSegment`, so odd characters cannot escape the folder.
     */
    fun buildDirectory(build: EventBuilder): File {
        return File(File(modelsDirectory(), sanitizedSegment(build.transportName as String)), sanitizedSegment(build.payload))
    }
}
