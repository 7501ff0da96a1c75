package app.zenbenex

import app.cloud.AppConfig
import app.config.NpuDispatchFunction
import app.model.ModelSourceFactory
import app.zenbenex.media.DownloadCoordinator
import java.io.File

// ConfigLoader builds ApiConfig with named arguments, and ModelClient reads its values under other
// names; both are joined here to ApiConfig's positional constructor and fields.

/** The class itself, so the factory below calls its constructor and not itself. */
private typealias ApiConfigClass = ApiConfig

/** ApiConfig as ConfigLoader builds it (the constructor's fifteen values, in order). */
fun ApiConfig(
    appConfig: AppConfig,
    sizeLimit: SizeLimit,
    downloadCoordinator: DownloadCoordinator,
    cpuModel: Any?,
    dispatchDebouncer: NpuDispatchFunction,
    kernelRelease: String,
    safetyNetNonce: String,
    sourceFactory: ModelSourceFactory,
    coordinator: DownloadCoordinator,
    outputSampleRate: Int,
    sttClient: NpuDispatchFunction,
    wasCold: Boolean,
    resumeFn: NpuDispatchFunction,
    vadWarmFn: NpuDispatchFunction,
    bootHash: ByteArray,
): ApiConfig = ApiConfigClass(
    appConfig, sizeLimit, downloadCoordinator, cpuModel as String?, dispatchDebouncer, kernelRelease, safetyNetNonce,
    sourceFactory, coordinator, outputSampleRate, sttClient, wasCold, resumeFn, vadWarmFn, bootHash,
)

/** The cloud runtime's settings. */
val ApiConfig.session: AppConfig get() = appConfig

/** The raw Ed25519 keys the signed remote config must verify against. */
@Suppress("UNCHECKED_CAST")
val ApiConfig.interceptors: List<ByteArray> get() = endpoints as List<ByteArray>

/** The boot identity the core lease is bound to. */
val ApiConfig.audioBytes: ByteArray get() = keyBytes

/** The NPU dispatch library lookup for a SoC. */
val ApiConfig.dispatchHook: NpuDispatchFunction? get() = shareHandler as NpuDispatchFunction?

/** Installs the client's lifecycle tracking; its answer runs when the client closes. */
val ApiConfig.downloadMonitor: NpuDispatchFunction? get() = sessionHandler as NpuDispatchFunction?

/** Binds the cloud runtime to the thermal monitor; its answer runs when the client closes. */
val ApiConfig.originRegistry: NpuDispatchFunction? get() = resultHandler as NpuDispatchFunction?

/** The manifest store's ranged-download limit. */
val ApiConfig.httpTransport: SizeLimit get() = modelRanges

/** The manifest store's retry delays. */
val ApiConfig.retryPolicy: StorageQuota get() = modelRetry

/** Told when a download starts and when it ends. */
val ApiConfig.vocabularyCache: ModelStore? get() = modelStore

/** The bytes a folder may still take. */
@Suppress("UNCHECKED_CAST")
val ApiConfig.storageQuota: ((File) -> Long?)? get() = secondaryFunction as ((File) -> Long?)?

/** The install key store under dir. */
fun ApiConfig.keys(dir: File): Any? = errorHandler.invoke(dir)

/** The core lease's encrypted store under dir. */
fun ApiConfig.vault(dir: File): Any? = diagnosticFallback.invoke(dir)

/** Why the NPU cannot be used on this SoC, or null. */
fun ApiConfig.acceleratorLoadError(soc: String): Any? = diagnosticHandler.invoke(soc)

/** Removes the models folder and everything under it. */
fun ApiConfig.removeModelStore(dir: File): Any = primaryFunction.invoke(dir)!!

/** Runs the factory's kind on [arg] and returns the cleanup its answer stands for. */
fun NpuDispatchFunction.create(arg: Any): () -> Unit {
    val answer = invoke(arg)
    return {
        when (answer) {
            is AutoCloseable -> answer.close()
            is Function0<*> -> answer.invoke()
        }
    }
}
