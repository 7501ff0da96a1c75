package app.platform

import app.config.ConfigLoader
import app.zenbenex.InvalidKeyError
import app.zenbenex.ModelBundle2
import app.zenbenex.ModelClient
import app.zenbenex.ModelLoader
import app.zenbenex.Session
import kotlinx.coroutines.launch

// The recognizer state of the tajweedformer channels, kept beside ZenbenexBridge (whose other
// members are in the build already) until Session, ModelLoader and ModelClient are.

@Volatile private var openSession: Session? = null
@Volatile private var cachedLoader: ModelLoader? = null

/** The open recognition session, set by "start" (ModelLoadTask2 kind 2). */
var ZenbenexBridge.session: Session?
    get() = openSession
    set(value) { openSession = value }

/** The client's engine (ModelLoader), cached by loadCached until "reset". */
var ZenbenexBridge.cache: ModelLoader?
    get() = cachedLoader
    set(value) { cachedLoader = value }

/** The SDK client of the stored key; without a stored key the call fails with InvalidKeyError. */
val ZenbenexBridge.client: ModelClient
    get() = ConfigLoader.loadStoredConfig(appContext!!) ?: throw InvalidKeyError()

/** The client's engine, opened once and kept in cache. */
suspend fun ZenbenexBridge.loadCached(): ModelLoader = cache ?: client.ensureSession().also { cache = it }

suspend fun ZenbenexBridge.awaitEngine(): ModelLoader = loadCached()

/** What "modelInfo" reports on: the model build the client's engine holds. */
class ModelInfo(@JvmField val model: ModelBundle2)

suspend fun ZenbenexBridge.loadModelInfo(): ModelInfo = ModelInfo(loadCached().config)

/**
 * The methods of com.obbelor.quran/tajweedformer that need the recognizer (ZenbenexBridge.onMethodCall
 * hands a call here first once these classes are in the build); answers false for any other method.
 */
fun ZenbenexBridge.serveRecognition(call: io.flutter.plugin.common.MethodCall, result: io.flutter.plugin.common.MethodChannel.Result): Boolean {
    when (call.method) {
        "start" -> coroutineScope.launch { app.zenbenex.ModelLoadTask2(call, result, 2).run() }
        "push" -> {
            val s = session
            if (s == null) {
                result.error("session_closed", "no recognizer is open", null)
            } else {
                val samples = (call.argument<List<Number>>("samples") ?: emptyList()).map { it.toFloat() }.toFloatArray()
                coroutineScope.launch { loadModel(result, s, samples) }
            }
        }
        "stop" -> coroutineScope.launch { releaseModel(result) }
        "reset" -> coroutineScope.launch { runDiagnostics(result, 0) }
        "status" -> coroutineScope.launch { runDiagnostics(result, 1) }
        "prepare" -> coroutineScope.launch { runDiagnostics(result, 2) }
        "modelInfo" -> coroutineScope.launch { runDiagnostics(result, 3) }
        "download" -> coroutineScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                client.downloadWhenReady(LambdaDispatcher(0) as (Long, Long) -> Unit)
                result.success(null)
            } catch (e: Throwable) {
                reportError(result, e)
            }
        }
        else -> return false
    }
    return true
}
