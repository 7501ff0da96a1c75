package ai.quaroren.tajweedformer.core

import app.zenbenex.dispatchHook

// Names ModelClient.kt gives to core classes.

/** The NPU plan of a build (files, error, category, resolution, denied) is core's FlutterBundle. */
typealias AccelerationPlan = FlutterBundle

/** The NPU dispatch records (core/accel.json) are core's LeaseStore. */
typealias DispatchRecords = LeaseStore

/** The core lease request (build, version, payload, key id, manifest callback). */
typealias LeaseRequest = MediaShareApiHandler

/** The plan of a build's NPU files: [files], or none with an [error] and its [category]. */
fun AccelerationPlan(
    files: List<*>,
    error: String? = null,
    category: String? = null,
    resolution: Resolution? = null,
    denied: Boolean = false,
): FlutterBundle = FlutterBundle(files, error, category, resolution, if (denied) 0 else 0x10)

/**
 * A promotion record as ModelClient names its fields: [accelerated] is promoted, [stage] is
 * failedAt, [category] is reason and [reason] is the detail; the timings are absent and failover is
 * false.
 */
fun PromotionInfo(
    soc: String,
    build: String,
    context: String,
    accelerated: Boolean,
    stage: String?,
    category: String?,
    reason: String?,
    version: String?,
): PromotionInfo = PromotionInfo(soc, build, context, accelerated, stage, category, reason, null, version, null, null, 0x80 or 0x100 or 0x400 or 0x800)

/**
 * ModelClient's reference to its dispatch lookup (kind 1: `dispatch(soc)`, the NPU dispatch
 * library for a SoC through the client's settings); the other arguments name the method as a
 * Kotlin function reference does.
 */
class DispatchReference(
    private val kind: Int,
    private val receiver: Any?,
    @Suppress("unused") private val owner: Class<*>,
    @Suppress("unused") private val name: String,
    @Suppress("unused") private val signature: String,
    @Suppress("unused") private val flags: Int,
    @Suppress("unused") private val syntheticFlags: Int,
    @Suppress("unused") private val arity: Int,
) : (Any?) -> Any? {
    override fun invoke(soc: Any?): Any? = when (kind) {
        1 -> (receiver as app.zenbenex.ModelClient).config.dispatchHook?.invoke(soc)
            ?: Resolution(null, "no NPU dispatch lookup is set")
        else -> throw IllegalStateException("no reference of kind $kind")
    }
}

/** ModelClient's roots callback of a leased core (kind 0: points the core at the build folder). */
typealias SourceFactory = CallbackDispatch

/** The lease request for a build: [name] is the build record's model id. */
fun LeaseRequest(name: Any?, version: String, build: String, keyId: String, callback: CallbackDispatch): LeaseRequest =
    MediaShareApiHandler(name as String, version, build, keyId, callback)

/**
 * ModelClient.downloadWhenReady's block: resolves the current build, checks access and opens it
 * through the core, downloading what is missing and reporting [progress] (bytes, total).
 */
fun SuspendContinuation(
    client: app.zenbenex.ModelClient,
    progress: (Long, Long) -> Unit,
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = {
    val build = client.resolveBuild(null, false)
    val store = client.createManifestStore(build)
    client.verifyAccess(store)
    client.openModel(store, build, progress)
}
