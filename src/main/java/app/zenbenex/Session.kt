package app.zenbenex

import app.audio.AudioLoader
import app.util.AppUtils
import util.Helpers
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

class Session(
    private val model: ModelLoader,
    @JvmField val recognizer: Model,
    @JvmField val inner: RecognitionSession,
    @JvmField val options: AudioLoader,
) {
    // Thread that is currently handing a batch to the input channel.
    @JvmField
    @Volatile
    var ownerThread: Thread? = null

    @JvmField
    @Volatile
    var backend: ZenbenexBackend? = null

    /** Negative while chunk results are applied; a closed session ignores late ones. */
    @JvmField
    @Volatile
    var stage: Int = -1

    /** Set once the final chunk has been applied. */
    @JvmField
    @Volatile
    var active: Boolean = false

    // Set when the input channel drops a batch because it is full.
    @Volatile
    var overflowed: Boolean = false

    /*
     * Threading.
     *   scope          — Default dispatcher, lives for the whole session.
     *   inputChannel   — batches of stable segments waiting for inference;
     *                    when full, the oldest batch is dropped.
     *   outputChannel  — events for the client; when full, the oldest
     *                    event is dropped.
     */
    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @JvmField
    val inputChannel = Channel<EngineConfig>(
        capacity = 256,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
        onUndeliveredElement = { overflowed = true },
    )
    /**
     * Because the oldest event is dropped when full, sending SessionDone succeeds while the
     * channel is open.
     */
    @JvmField
    val outputChannel = Channel<Any>(capacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    @JvmField
    val config: SymbolTable = recognizer.owner.model

    private val chunking = options.tags()
    @JvmField
    val buffer = SegmentPlanner(config)

    @JvmField
    val window = SampleWindow(1500)

    /**
     * CAS-guarded terminal-state flag shared by [cancel] and [finish] so
     * the two paths cannot both tear the session down.
     */
    private val terminal = AtomicBoolean(false)

    /** Final result handed to [awaitResult]. */
    private val resultCh = CompletableDeferred<VocabularyWeights>()

    /** Completed once the session has been released from its model. */
    private val registerCh = CompletableDeferred<Unit>()

    init {
        ObjectLabels.label(this, "Session (push)")
        try {
            model.settings.streamRegistry.register(this)
        } catch (e: Exception) {
            // Registration failures do not prevent the session from running.
        }
    }

    val inputQueue: Flow<EngineConfig> = inputChannel.receiveAsFlow()

    val outputQueue: Flow<Any> = outputChannel.receiveAsFlow()

    // Number of segments the engine has finished processing.
    @JvmField
    val counter = MutableStateFlow(0)

    @JvmField
    val player: Job = scope.launch {
        ModelLoadTask3(this@Session, 1).run()
    }

    @Volatile private var hasGrown: Int = -1

    /** Ensures the health report for this session is sent only once. */
    private val doneEmitted = AtomicBoolean(false)

    private fun getOrCreate(): ZenbenexBackend {
        backend?.let { return it }

        // NPU requests are pinned to their target; other targets use the
        // active engine's failover backend when it has one.
        val target = inner.currentMode
        if (target == Backend.NPU) {
            return Helpers.acceleratorFor(target, model.settings.acceleratorConfig)
        }
        // A fallback is used only when it is named failover. Otherwise the default backend
        // applies.
        val fallback = model.activeEngine?.fallback?.takeIf { it.name == "failover" }
            ?: return ZenbenexBackend.CPU
        return model.backendFor(fallback) ?: ZenbenexBackend.CPU
    }

    // ── Push API ────────────────────────────────────────────────────────────

    /**
     * Enqueues the segments the planner currently considers stable for
     * inference. Never suspends; under overload the oldest batch is dropped.
     */
    fun dispatchStableSegments() {
        val segments = buffer.buildSegments(true)
        val segmentCount = buffer.points.size
        val pendingCount = buffer.spans.size
        // Each planner point is estimated at 40 bytes, so 25 points give 1000.
        val estBytes = 40L * segmentCount
        val selected = getOrCreate()
        val placeholder = VocabularyWeights(HeadWeights(0, emptyMap(), null), config)
        val batch = EngineConfig(pendingCount, estBytes, segmentCount, selected, placeholder, segments)
        ownerThread = Thread.currentThread()
        try {
            // trySend never suspends here. When 256 batches are already queued, the oldest is
            // evicted and flagged through onUndeliveredElement.
            inputChannel.trySend(batch)
        } finally {
            ownerThread = null
        }
    }

    /*
     * Accepts one frame of mono float32 PCM, waits until the engine has
     * processed the segments submitted so far, and finishes the session
     * once the sample limit is reached.
     */
    suspend fun pushSamples(floats: FloatArray) {
        // Once cancel or finish has flipped the terminal flag, every later frame is rejected
        // before it reaches the engine.
        if (terminal.get()) throw SessionClosedEvent()

        try {
            try {
                inner.writeSamples(floats, floats.size)
            } catch (e: CancellationException) {
                throw e
            } catch (e: ZenbenexError) {
                AppUtils.finishTask(e)
                throw e
            } catch (e: Throwable) {
                val failure = ZenbenexError.from(e)
                AppUtils.finishTask(failure)
                throw failure
            }
        } catch (e: ZenbenexError) {
            // A session_closed error is passed back to the caller without finishing the session a
            // second time. Any other error ends the session with ERROR first.
            if (e.code != "session_closed") {
                finish(StopReason.ERROR, e, false)
            }
            throw e
        }

        val submitted = inner.segmentCount
        // This suspends the caller until the engine has counted every submitted segment as
        // completed. If the engine never catches up, this call never returns.
        counter.first { it >= submitted }

        if (inner.consumedSamples >= inner.durationMs) {
            finish(StopReason.LIMIT, null, false)
        }
    }

    /** Aborts the session; pending awaiters fail with [SessionCancelledException]. */
    fun close() {
        // This is a no-op after finish or an earlier cancel.
        if (!terminal.compareAndSet(false, true)) return
        stage = 0
        inner.cancel()
        markDone(false)
        resultCh.completeExceptionally(SessionCancelledException())
        outputChannel.close()
        release()
    }

    private fun release() {
        synchronized(model.lock) {
            // The slot is cleared only while this session still holds it, so a newer active
            // session is left alone.
            if (model.activeSession === this) {
                model.activeSession = null
            }
        }
        registerCh.complete(Unit)
        ObjectLabels.labels.remove(this)
        // release cannot suspend, so cancelling and joining the job is launched on the session's
        // own scope.
        scope.launch { player.cancelAndJoin() }
    }

    /*
     * Finishes the engine, publishes the final result and, when a reason is
     * given, a terminal event on the output channel. Unless [force] is set,
     * only the first caller to flip the terminal flag does any work.
     */
    suspend fun finish(reason: StopReason?, error: ZenbenexError?, force: Boolean) {
        // With force set, the CAS is skipped, so teardown can run again after cancel or an earlier
        // finish.
        if (!force && !terminal.compareAndSet(false, true)) return
        try {
            inner.label = reason?.name
            val batch = inner.complete(reason == StopReason.ERROR)
            // The processing job must drain before the final batch is read. Otherwise the result
            // could miss segments still in flight.
            player.join()
            resultCh.complete(VocabularyWeights(batch.restrictTo(chunking), config))
            markDone(reason != StopReason.ERROR)
            if (error != null) {
                AppUtils.finishTask(error)
            }
            if (reason != null) {
                outputChannel.trySend(ResultWithSource(reason, error))
            }
        } catch (e: CancellationException) {
            inner.cancel()
            markDone(false)
            resultCh.completeExceptionally(SessionCancelledException())
            throw e
        } catch (e: Throwable) {
            // An error supplied by the caller takes precedence over whatever failed during
            // teardown.
            val failure = error ?: ZenbenexError.from(e)
            AppUtils.finishTask(failure)
            inner.cancel()
            markDone(false)
            resultCh.completeExceptionally(failure)
            outputChannel.trySend(ResultWithSource(StopReason.ERROR, failure))
        } finally {
            outputChannel.close()
            release()
        }
    }

    /**
     * Finishes the session and returns its final result once the session
     * has also been released from its model.
     */
    suspend fun awaitResult(): VocabularyWeights {
        // Passing a null reason sends no SessionDone event. If the session is already terminal,
        // this returns at once and the existing result is awaited.
        finish(null, null, false)
        val localPred = try {
            resultCh.await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: ZenbenexError) {
            AppUtils.finishTask(e)
            throw e
        } catch (e: Throwable) {
            val failure = ZenbenexError.from(e)
            AppUtils.finishTask(failure)
            throw failure
        }
        // The result is returned only after release has detached the session from its model.
        registerCh.await()
        return localPred
    }

    private fun markDone(healthy: Boolean) {
        // getAndSet makes sure only one health report is sent, whichever path calls first.
        if (!doneEmitted.getAndSet(true)) {
            try {
                // A session counts as healthy only when it did not end in error and received at
                // least one sample. A clean finish with zero samples reports false.
                model.settings.healthRegistry.report(this, healthy && inner.sampleCount > 0L)
            } catch (e: Exception) {
                // Reporting is best effort.
            }
        }
    }
}

// The names this file reads its loader, request and model by. FailoverEvent builds the request
// with the SoC report in its url slot, the client's take opener (ResultCallback 4) as onProgress
// and its session health report (CacheEventHandler 1) as onComplete.
private val DownloadRequest.acceleratorConfig: String? get() = url
private val DownloadRequest.streamRegistry: DownloadRequest get() = this
private fun DownloadRequest.register(session: Session) { onProgress.invoke(session) }
private val DownloadRequest.healthRegistry: DownloadRequest get() = this
private fun DownloadRequest.report(session: Session, healthy: Boolean) { onComplete.invoke(session, healthy) }
private val ModelLoader.activeEngine: Model? get() = model
private val Model.fallback: BackendChoice? get() = status
private val BackendChoice.name: String? get() = reason
private fun ModelLoader.backendFor(choice: BackendChoice) = selectBackend(choice)
private val RecognitionSession.sampleCount: Long get() = elapsedSamples
