/*
 * Feeds one caller's audio into a shared recognizer engine and publishes the recognized segments
 * as a flow. Early samples are held in a buffer until a settle point derived from the engine's
 * recorded lag. writeSamples and complete are serialized by a coroutine mutex and pass the
 * buffered and new samples to RecognitionStep on the recognizer's serial dispatcher. addSegments
 * appends segments, numbers them and sends them to the channel. finish runs once, closes the
 * channel, releases the recognizer's session slot and reports statistics to listeners.
 */
package app.zenbenex

import ai.quaroren.tajweedformer.core.CoreEngine
import app.bridge.EventBridge
import app.util.AppUtils
import java.util.concurrent.RejectedExecutionException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import app.zenbenex.SessionCancelledException as CancelledException2

class RecognitionSession(
    private val recognizer: Model,
    @JvmField val config: SessionInfo,
    @JvmField val engine: ManagedResource,
    @JvmField val tags: Set<Head>,
    @JvmField val realtime: Boolean
) {
    /**
     * A sample count, compared against consumedSamples: 30000 at 16000 Hz gives 480000.
     */
    val durationMs = recognizer.timeoutMillis * config.sampleRate / 1000

    @JvmField val lock = Any()
    /**
     * mutex serializes writes and completion across suspension; lock guards finished for
     * non-suspending callers.
     */
    private val mutex = Mutex()
    @JvmField val segments = ArrayList<HeadWeights>()
    /**
     * Unlimited, so trySend never fails for capacity; finish closes it.
     */
    private val resultChannel = Channel<BackendConfig>(Channel.UNLIMITED)

    // samples held back until the settle point is reached: one chunk plus 100 ms, at least 16000
    @JvmField val buffer = FloatArray(maxOf(16_000, (engine as CoreEngine).let { it.chunkMs * config.sampleRate / 1000 }.toInt() + config.sampleRate / 10))

    @Volatile var segmentCount = 0

    // sample position before which new audio is only buffered; -1 when it is not known
    private val settleSamples: Long
        get() = if (!recognizer.enabled || (engine as CoreEngine).let { it.chunkMs <= 0L }) -1L else
        recognizer.states[engine]?.let { latest ->
            // one millisecond of slack at rates other than 16 kHz
            val sample = config.sampleRate
            val pad = if (sample == 16_000) 0 else sample / 1000
            // Recorded lag plus whole chunks per published segment: lag 1000, 500 ms chunks at
            // 16000 Hz, index 2 gives 1000 + 16000 = 17000; at 44100 Hz the 44-sample pad is
            // subtracted.
            latest + Math.floor((engine as CoreEngine).let { it.chunkMs.toDouble() * sample / 1000.0 } * nextSegmentIndex).toLong() - pad
        } ?: -1L

    @JvmField var sessionState: Transcriber? = null
    @JvmField var finished = false

    /**
     * Index of the next published segment; it can move back when addSegments clips.
     */
    private var nextSegmentIndex = 0
    /**
     * Sum of valuesPerHead over stored segments, giving each new segment its start offset.
     */
    private var totalLength = 0
    /**
     * Stats report it in seconds and milliseconds: 32000 at 16000 Hz gives 2.0 and 2000.
     */
    @JvmField var elapsedSamples = 0L
    private var totalDuration = 0.0
    private var processingTime = 0L
    private var maxSegmentIndex = 0
    /**
     * Count of valid samples at the start of buffer.
     */
    private var bufferFill = 0
    /**
     * Accepted samples, buffered ones included, capped at durationMs.
     */
    @Volatile var consumedSamples = 0L

    // final result, set once complete() has run
    @Volatile private var lastResult: HeadWeights? = null
    @Volatile var label: String? = null

    // when non-negative, segments from this index on are not published
    @JvmField @Volatile var resetIndex = -1

    var currentMode = config.backend

    init {
        // finish removes this label.
        ObjectLabels.label(this, "take ${config.name} of the engine")
    }

    internal val results = resultChannel.receiveAsFlow()

    @Volatile private var endReason = ""

    suspend fun writeSamples(samples: FloatArray, count: Int) {
        if (count < 0 || count > samples.size) throw IndexOutOfBoundsException("offset 0 length $count in ${samples.size}")

        mutex.withLock {
            if (synchronized(lock) { finished }) throw SessionClosedEvent()

            // samples past the session's length limit are dropped
            val fitted = minOf(count.toLong(), durationMs - consumedSamples).toInt()
            if (fitted <= 0) return
            consumedSamples += fitted

            // before the settle point, samples that fit are buffered instead of recognized
            val settle = settleSamples
            val armed = settle >= 0 && consumedSamples < settle
            // When the new samples don't fit, the buffered and new samples go to recognition
            // together.
            if (armed && fitted <= buffer.size - bufferFill) {
                System.arraycopy(samples, 0, buffer, bufferFill, fitted)
                bufferFill += fitted
                return
            }

            recognizeBuffer(samples, fitted, false)
        }
    }

    /**
     * Closing with a cause makes collectors of results fail with it; the state reset then runs on
     * the executor and is skipped when the executor rejects it.
     */
    fun cancel() {
        finish(CancelledException2(), "cancelled")
        try {
            recognizer.executor.execute(Runnable { sessionState?.reset() })
        } catch (_: RejectedExecutionException) {
        }
    }

    /**
     * The check-and-set under lock lets only the first caller go on.
     */
    private fun finish(cause: CancelledException2?, reason: String) {
        synchronized(lock) {
            if (finished) return
            finished = true
        }
        endReason = reason
        resultChannel.close(cause)

        // release the recognizer's current-session slot if this session holds it
        synchronized(recognizer.lock) {
            // Identity check, so a newer session's slot is left alone.
            if (recognizer.watcher === this) recognizer.watcher = null
        }
        ObjectLabels.labels.remove(this)

        // an empty frame stands in when the result can't be built
        val frame =
            try {
                // Uses complete's result when present, otherwise merges a copy of the segments so
                // far.
                EventBridge.buildFrame(lastResult ?: AppUtils.mergeChunks(ArrayList(segments)), tags)
            } catch (_: Exception) {
                Frame.EMPTY
            }

        val stats = SessionStats(
            elapsedSamples.toDouble() / config.sampleRate,
            totalDuration,
            nextSegmentIndex,
            endReason,
            currentMode,
            frame.width,
            frame.height,
            frame.extras as Map<*, *>,
            elapsedSamples * 1000 / config.sampleRate,
            processingTime,
            label
        )
        // Listener errors are swallowed so that each listener is called.
        for (listener in ListenerRegistry2.listeners) {
            try {
                listener.prepare(config, stats)
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Flushes the buffered samples; on error it finishes as "failed" and rethrows. lastResult is
     * set before finish so the frame uses it.
     */
    suspend fun complete(failed: Boolean): HeadWeights {
        val output = mutex.withLock {
            if (synchronized(lock) { finished }) throw SessionClosedEvent()

            try {
                recognizeBuffer(null, 0, true)
            } catch (t: Throwable) {
                finish(null, "failed")
                throw t
            }
        }
        val result = output!!.first
        lastResult = result

        finish(null, if (failed) "failed" else "finished")

        return result
    }

    private suspend fun recognizeBuffer(samples: FloatArray?, count: Int, flush: Boolean): Pair<HeadWeights, SessionInfo>? {
        // listeners get the buffered and the new samples as one block
        if (!ListenerRegistry2.listeners.isEmpty() && bufferFill + count > 0) {
            // For example, 9600 buffered plus 1600 new samples gives one block of 11200.
            val combined = FloatArray(bufferFill + count)
            System.arraycopy(buffer, 0, combined, 0, bufferFill)
            if (count > 0) System.arraycopy(samples, 0, combined, bufferFill, count)
            for (listener in ListenerRegistry2.listeners) {
                try {
                    listener.fill(config, combined, config.sampleRate)
                } catch (_: Throwable) {
                }
            }
        }

        val index0 = nextSegmentIndex
        // Sample position where the buffered and new samples began.
        val consumed = consumedSamples - count
        val fill = bufferFill

        // The dispatcher keeps engine steps from running at the same time.
        val output = withContext(recognizer.serialDispatcher.asCoroutineDispatcher()) {
            RecognitionStep(this@RecognitionSession, fill, count, samples, flush).invoke(engine)
        } as Pair<HeadWeights, SessionInfo>?

        bufferFill = 0

        if (!flush && nextSegmentIndex > index0) {
            // Block start minus the expected start of segment index0: consumed 16000 and fill 9600
            // at index 0 give 6401; merge keeps the largest lag per engine.
            val lag = consumed.let { it - fill + 1 } - (engine as CoreEngine).let { it.chunkMs.toDouble() * config.sampleRate / 1000.0 }.let { Math.floor(it * index0).toLong() }
            recognizer.states.merge(engine, lag) { old, new -> maxOf(old, new) }
        }

        return output
    }

    fun addSegments(segments: ArrayList<Pair<List<HeadWeights>, Int?>>, duration: Double, backend: Backend, flush: Boolean) {
        // The total across all lists, used to split duration.
        val segmentCount = segments.sumOf { it.first.size }
        totalDuration += duration
        currentMode = backend

        var remainingSegments = segmentCount

        for (tuple in segments) {
            val segments = tuple.first
            val clipEnd = tuple.second ?: -1

            // With the index at 5 and a clip at 3, segments are cut to 3 and the index returns to
            // 3; a null clip becomes -1 and is skipped.
            if (clipEnd in 0..<nextSegmentIndex) {
                // a list restarting before the current index drops the later segments first
                while (this.segments.size > clipEnd) this.segments.removeAt(this.segments.size - 1)
                nextSegmentIndex = clipEnd
                totalLength = this.segments.sumOf { it.valuesPerHead }
            }

            remainingSegments -= segments.size

            // each segment gets an equal share of the duration
            val duration = if (segmentCount > 0) duration / segmentCount else 0.0
            // Only the final segment of the last list is marked, and only when flushing.
            val needAdjacency = flush && remainingSegments == 0
            val mode = currentMode
            val stamp = !ListenerRegistry2.listeners.isEmpty()
            val counter = IdGenerator.counter

            for ((i, segment) in segments.withIndex()) {
                val chunkEnd = nextSegmentIndex

                // Segments are skipped once resetIndex is at or below the current index, and the
                // index does not advance.
                if (resetIndex in 0..chunkEnd) continue

                processingTime += (duration * 1_000_000).toLong()
                this.segments.add(segment)
                val segmentIdx = nextSegmentIndex++

                val item = BackendConfig(
                    segmentIdx,
                    segment.restrictTo(tags),
                    duration,
                    mode,
                    totalLength,
                    segment,
                    needAdjacency && i == segments.size - 1
                )

                maxSegmentIndex = maxOf(maxSegmentIndex, nextSegmentIndex)
                resultChannel.trySend(item)
                this.segmentCount++

                // listener statistics are only built when someone listens
                if (stamp) {
                    val cost = ChunkStats(
                        segmentIdx, duration * 1000, segment.valuesPerHead * 40.0, mode
                    )
                    // A ranking failure yields empty scores so listeners are still called.
                    val scores = try {
                        TopKRanker.rank(segment, recognizer.owner.model, totalLength)
                    } catch (_: Exception) {
                        ValueHolder(emptyList<Any>(), emptyList<Any>(), emptyList<Any>(), emptyMap<Any, Any>(), emptyMap<Any, Any>())
                    }
                    for (listener in ListenerRegistry2.listeners) {
                        try {
                            listener.bind(config, cost, scores)
                        } catch (_: Throwable) {
                        }
                    }
                }

                // Added after the item is built, so segments of 10 and 12 values get offsets 0 and
                // 10.
                totalLength += segment.valuesPerHead
            }
        }
    }
}

// the take's label: its record id
private val SessionInfo.name: String get() = id.toString()
