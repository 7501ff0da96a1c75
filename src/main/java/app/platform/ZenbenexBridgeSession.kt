package app.platform

import app.config.ConfigLoader
import app.zenbenex.InvalidKeyError
import app.zenbenex.ModelBundle2
import app.zenbenex.ModelClient
import app.zenbenex.ModelLoader
import app.zenbenex.Session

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

