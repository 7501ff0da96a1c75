/*
 * Owns one model and at most one live session over it. The mutex serialises model loading, while
 * the lock guards closed, opening and activeSession. A session is started by execute, which runs
 * acquire, then createModel, then release if that fails. close ends the session and model and
 * unregisters the loader.
 */
package app.zenbenex

import ai.quaroren.tajweedformer.core.CoreConfig
import ai.quaroren.tajweedformer.core.StatusHolder
import ai.quaroren.tajweedformer.core.SuspendRunner
import app.audio.AudioLoader
import util.Helpers.acceleratorFor as resolveBackend
import app.util.AppUtils
import app.models.resolveModelPath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import app.zenbenex.BackendChoice as AppInfo

class ModelLoader(
    @JvmField
    @Volatile var config: ModelBundle2,
    val settings: DownloadRequest,
    @JvmField
    @Volatile var model: Model?,
) : AutoCloseable {
    val mutex = Mutex()
    @JvmField
    val lock = Any()

    @Volatile
    var closed = false
    @JvmField
    var activeSession: Session? = null
    /**
     * Set between acquire and the point where createModel publishes the session, so a second
     * execute is refused while a session is still opening.
     */
    var opening = false

    init {
        ObjectLabels.label(this, "Model ${config.config.displayName ?: config.config.label}")
        ModelAssetFilter.referenceFiles(config.config).isEmpty()
    }

    /**
     * Repeated calls return early. The session is read under the lock but closed outside it, and
     * errors from closing the model are ignored so that cleanup still finishes.
     */
    override fun close() {
        val session = synchronized(lock) {
            if (closed) return
            closed = true
            activeSession
        }
        session?.close()
        try {
            model?.close()
        } catch (_: Exception) {
        }
        model = null
        settings.registry.unregister(this)
        ObjectLabels.labels.remove(this)
    }

    /**
     * Throws if the loader is closed, or if a session exists or is being opened; otherwise claims
     * the single opening slot.
     */
    fun acquire() {
        synchronized(lock) {
            if (closed) throw SessionClosedEvent()
            if (activeSession != null || opening) throw SessionOpenEvent()
            opening = true
        }
    }

    fun release() {
        synchronized(lock) {
            opening = false
        }
    }

    /**
     * NPU is checked first, so an NPU choice with reason "failover" still resolves through the NPU
     * path, using the request url as its options.
     */
    fun selectBackend(info: AppInfo): ZenbenexBackend =
        if (info.backend == Backend.NPU) resolveBackend(Backend.NPU, settings.backendOptions)
        else if (info.reason == "failover") ZenbenexBackend.FAILOVER
        else ZenbenexBackend.CPU

    /**
     * If validation fails, acquire has not run yet, so release is only called once the slot was
     * claimed. Cancellation passes through untouched, ZenbenexError is reported as is, and any
     * other throwable is mapped to ZenbenexError, reported and rethrown.
     */
    suspend fun execute(audio: AudioLoader): Session =
        try {
            audio.validate()
            acquire()
            try {
                val index = audio.sampleRate
                createModel(audio, index)
            } catch (t: Throwable) {
                release()
                throw t
            }
        } catch (t: CancellationException) {
            throw t
        } catch (t: ZenbenexError) {
            AppUtils.finishTask(t)
            throw t
        } catch (t: Throwable) {
            val mapped = ZenbenexError.from(t)
            AppUtils.finishTask(mapped)
            throw mapped
        }

    /**
     * The current model is reused only when its name matches. For example, a loaded model named
     * "a" with "b" requested is replaced by ModelLoadTask2 on the IO dispatcher, which receives
     * the old model.
     */
    suspend fun getOrLoadModel(selectedBundle: String, requestBoundary: StatusHolder): Model =
        mutex.withLock {
            val current = model
            if (current == null || current.name != selectedBundle) {
                withContext(Dispatchers.IO) {
                    ModelLoadTask2(current, this@ModelLoader, selectedBundle, requestBoundary).run() as Model
                }
            } else {
                current
            }
        }

    /**
     * Both the model load and the session open go through the runner's timeout and retry. Clearing
     * opening and publishing the session in one locked step keeps acquire from seeing a gap
     * between them.
     */
    suspend fun createModel(audio: AudioLoader, index: Int): Session {
        val selectedBundle = resolveModelPath(config, audio.context, settings.onStart())
        val runner = SuspendRunner
        val loadedModel = runner.runWithTimeoutRetry { status: StatusHolder -> getOrLoadModel(selectedBundle, status) }
        val stream = runner.runWithTimeoutRetry(
            OpenSessionBlock(loadedModel, index, audio)
        ) as RecognitionSession
        val session = Session(this, loadedModel, stream, audio)
        synchronized(lock) {
            opening = false
            activeSession = session
        }
        return session
    }

    companion object {
        /**
         * Opens [context] of [bundle] as a Model on a CPU engine from the request's engine factory,
         * with the accelerator setup the request gives for that context (none when its files are
         * not all installed); the accelerator preparation then starts in the background.
         */
        @JvmStatic
        fun load(bundle: ModelBundle2, request: DownloadRequest, context: String): Model {
            // The core config is whatever request.onError returns for this context; anything that
            // is not a CoreConfig becomes null.
            val options = DecodeOptions(
                context, null, 16000, 0, 1, null, emptyMap<String, Any>(), Head.DEFAULT_HEADS, false,
                ComputeMode.AUTO, request.onError.invoke(context) as? CoreConfig, request.url, request.engine,
            )
            val engine = request.engine.create(bundle, context, options)
            return Model(bundle, context, options, engine, null).also { it.installAccelerator(engine) }
        }
    }
}

// The names this file reads the request and the manifest by. FailoverEvent builds the request with
// the SoC report in its url slot and the client's loader release (ResultCallback 5) last.
private val DownloadRequest.registry: DownloadRequest get() = this
private fun DownloadRequest.unregister(loader: ModelLoader) { onRetry.invoke(loader) }
private val DownloadRequest.backendOptions: String? get() = url
private val ConfigSnapshot.displayName: String? get() = title
