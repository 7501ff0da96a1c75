/*
 * Holds one model's CPU engine and, in the background, tries to move it onto a configured
 * accelerator. Every engine call (destroy, golden runs, recalls, deferred releases) goes to one
 * single-thread executor, so those calls never overlap. loadEngine rebuilds the engine with a new
 * sample rate and restarts the accelerator setup through installAccelerator, which starts an
 * AcceleratorTask thread once per engine. prepare records its progress in a LeaseStore row keyed
 * by host key, accelerator id and model name. It compiles on a daemon thread with a timeout, then
 * compares accelerator and CPU golden-clip outputs per head. It also checks the median speedup
 * before setting status to NPU and publishing the promotion.
 */
package app.zenbenex

import ai.quaroren.tajweedformer.core.PromotionInfo as AcceleratorEvent
import ai.quaroren.tajweedformer.core.CoreCallback
import ai.quaroren.tajweedformer.core.CoreConfig
import ai.quaroren.tajweedformer.core.CoreEngine
import ai.quaroren.tajweedformer.core.CoreException
import ai.quaroren.tajweedformer.core.BranchLambda as EngineHook
import ai.quaroren.tajweedformer.core.SignalUtils as GoldenCheck
import ai.quaroren.tajweedformer.core.GoldenResult
import ai.quaroren.tajweedformer.core.CallableTask as GoldenRun
import ai.quaroren.tajweedformer.core.LeaseStore
import ai.quaroren.tajweedformer.core.PromotionInfo
import ai.quaroren.tajweedformer.core.Outcome as Verdict
import ai.quaroren.tajweedformer.core.CallbackDispatch
import util.Helpers as ErrorText
import records.KeyFileRecord
import java.util.concurrent.Executor
import stats.Stats
import app.zenbenex.NamedThreadFactory2 as EngineThreadFactory
import app.zenbenex.InitTask as PrepareTask
import app.zenbenex.DispatchRunnable as RecallTask
import app.zenbenex.ModelMissingException as EngineLoadException
import java.util.concurrent.Callable
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

// A model's engine: it starts on the CPU and is promoted to the accelerator once the
// preparation, the golden clips and the speed check have passed.
class Model(
    @JvmField
    val owner: ModelBundle2,
    @JvmField
    val name: String,
    @JvmField
    val config: DecodeOptions,
    engine: CoreEngine,
    status: BackendChoice?,
) : AutoCloseable {
    /**
     * Replaced by loadEngine; prepare compares this reference with its candidate engine to notice
     * that the model changed while it was running.
     */
    @JvmField
    @Volatile var engine: CoreEngine = engine

    // TaskCoroutine (Java) reads the engine through a getter
    fun getEngine(): CoreEngine = engine
    /**
     * Holds the sample rate the current engine was built with, starting from config.sampleRate;
     * loadEngine returns early when asked for the same value.
     */
    @Volatile var loadedKey: Int = config.sampleRate
    /**
     * Holds null until set; loadEngine resets it to CPU "no_accelerator", and prepare sets it to
     * CPU "slower_than_cpu" or NPU "promoted".
     */
    @JvmField
    @Volatile var status: BackendChoice? = status
    @JvmField
    @Volatile var enabled: Boolean = true
    /**
     * 1,200,000 ms is twenty minutes.
     */
    @JvmField
    @Volatile var timeoutMillis: Long = 1_200_000L
    /**
     * One worker thread, so engine destruction, golden runs and recall tasks are serialized
     * against each other.
     */
    @JvmField
    val executor: ExecutorService =
        Executors.newSingleThreadExecutor(EngineThreadFactory(0))
    // every engine call goes through the single engine executor
    @JvmField
    val serialDispatcher: Executor = executor
    /**
     * Guards closed and watcher inside close.
     */
    @JvmField
    val lock = Any()

    init {
        // Registers a label for this object; close removes it again.
        ObjectLabels.label(this, "engine of $name")
    }

    /**
     * Flipped once, under lock, by close; prepare reads it to abandon the golden loop and to skip
     * promotion.
     */
    @JvmField
    @Volatile var closed = false

    @JvmField
    var watcher: RecognitionSession? = null

    /** The build id of the accelerator program this model runs, when one was set; FailoverEvent
     * records the config's build when it is null. */
    @JvmField @Volatile var buildId: String? = null

    /** The manifest of the build this model was opened from (ModelClient reads its version). */
    val manifest: ConfigSnapshot get() = owner.config

    @JvmField
    val states: ConcurrentHashMap<ManagedResource, Long> = ConcurrentHashMap()

    // an engine is hooked exactly once
    val hooked: MutableSet<CoreEngine> =
        Collections.newSetFromMap(ConcurrentHashMap())

    /**
     * Idempotent: only the first call gets past the closed check, and later calls return at once.
     */
    override fun close() {
        val w = synchronized(lock) {
            if (closed) return
            closed = true
            watcher
        }
        // Cancelled after leaving the synchronized block, so cancel never runs while lock is held.
        w?.cancel()
        // Destruction is submitted and awaited before shutdown, because a submit after shutdown
        // would be rejected and the catch would swallow it.
        try { executor.submit { engine.destroy() }.get() } catch (_: Exception) {}
        executor.shutdown()
        ObjectLabels.labels.remove(this)
    }

    /**
     * Rebuilds the engine from the original config with only the third argument (the sample rate a
     * session pushes, as OpenSessionBlock passes it) replaced. For example, with config.sampleRate
     * 16000, loadEngine(16000) returns the current engine and loadEngine(8000) destroys it and
     * creates an 8 kHz one. config itself is never updated.
     */
    @Throws(EngineLoadException::class)
    fun loadEngine(i: Int): CoreEngine {
        // Compares against the last loaded key, not against config, so switching back to the
        // original count still rebuilds.
        if (i == loadedKey) return engine
        // the old engine is released on the model's own worker
        val old = engine
        // The old engine is destroyed before the new one is created; a failure there is ignored so
        // creation still proceeds.
        try { executor.submit { old.destroy() }.get() } catch (_: Exception) {}
        // No rate is loaded until creation succeeds, so a failed creation never hands out the
        // destroyed engine.
        loadedKey = -1
        val u = config
        val q = u.engine.create(
            owner, name,
            DecodeOptions(
                u.context, u.configContext, i, u.threads, u.batch, u.noPin, u.topK, u.heads,
                u.allHeads, u.backend, u.accelerator, u.soc, u.engine,
            ),
        )
        // Swapping engine first makes any prepare still running for the old engine see engine !==
        // b and stop.
        engine = q; loadedKey = i
        status = BackendChoice(Backend.CPU, "no_accelerator", "", config.variant, name, owner.info.key())
        // The new engine starts on the CPU and may get its own accelerator preparation.
        installAccelerator(q)
        return q
    }

    // preparation: compile on the accelerator, check the golden clips against the CPU engine,
    // then require the accelerator to be fast enough before promoting it
    fun prepare(b: CoreCallback, c: CoreConfig, s: String) {
        // The host key tags every event and status produced by this preparation.
        val s1 = owner.info.key()
        val e = c.leases
        // a lease that passed before is prepared again without the golden clips
        val tried = e.hasPassed(s, c.dispatch) || synchronized(e.lock) {
            (e.read()[s] as? Map<*, *>)?.get("was") == "passed"
        }
        // Golden clips are fetched only for a lease that never passed; a failing fetch counts as
        // no clips.
        val g: List<Any?> = if (!tried) {
            try { c.goldenClips() } catch (_: Exception) { emptyList() }
        } else emptyList()
        // Without an earlier pass and without clips there is nothing to verify against, so the
        // lease is left untouched.
        if (!tried && g.isEmpty()) return
        // Snapshot used to restore the row if the engine reports no capacity.
        val previous = synchronized(e.lock) { e.read()[s] as? Map<*, *> }
        val dispatch = c.dispatch
        // a preparation that ended the process twice is not tried again
        val n = synchronized(e.lock) {
            val m = e.read()
            val row = m[s] as? Map<*, *>
            // Counts preparations that started while the row was still "preparing", which means
            // the previous attempt never finished. Any other state starts again at 0. Example: a
            // row "preparing" with tries 1 gives 1, which is written back as 2. The next start
            // reads 2 and gives up.
            val tries = if (row != null && row["state"] == "preparing") {
                (row["tries"] as? Double)?.toInt() ?: 1
            } else 0
            if (tries < 2) {
                // A pass is carried forward as "was" only when the dispatch values match or either
                // one is missing.
                val passed = row != null && row["state"] == "passed" &&
                    (dispatch == null || row["dispatch"] == null || row["dispatch"] == dispatch)
                m[s] = mapOf(
                    "state" to "preparing",
                    "tries" to tries + 1,
                    "was" to if (passed) "passed" else row?.get("was"),
                )
                e.write(m)
            }
            tries
        }
        if (n >= 2) {
            reportState(e, s, c, "unsupported",
                "crash: the process ended during the preparation twice", emptyMap())
            emitSimpleEvent(
                c, s1, this, "compile", "crash",
                "the process ended during the preparation twice", null,
            )
            return
        }
        // Both flags are handed to PrepareTask; cAbort is raised on timeout, and cDone guards the
        // release below.
        val t0 = System.nanoTime(); val cAbort = AtomicBoolean(false)
        val cDone = AtomicBoolean(false)
        // own daemon thread, never in the common pool
        val cFut = FutureTask(PrepareTask(b, c, cAbort, cDone, this, 0) as Callable<String?>)
        Thread(cFut, "tajweedformer-accel-prepare").apply {
            isDaemon = true; priority = Thread.MIN_PRIORITY; start()
        }
        val detail: String?
        try {
            // The result string becomes the detail of the promoted status.
            detail = cFut.get(c.compileTimeoutMs, TimeUnit.MILLISECONDS)
        } catch (_: TimeoutException) {
            // If the task finished in the race with the timeout, b is released once on the engine
            // executor. The compareAndSet keeps this path from queuing a second release.
            cAbort.set(true)
            if (cFut.isDone) {
                try {
                    cFut.get()
                    if (cDone.compareAndSet(false, true)) {
                        executor.execute(RecallTask(b, 0))
                    }
                } catch (_: Exception) {}
            }
            reportState(e, s, c, "unsupported", "compile: no answer in ${c.compileTimeoutMs} ms", emptyMap())
            emitSimpleEvent(
                c, s1, this, "compile", "compile_timeout", "no answer in ${c.compileTimeoutMs} ms", null)
            return
        } catch (ex: ExecutionException) {
            // A failure that is not a CoreException only puts the lease back to "waiting", with no
            // verdict and no event.
            val ce = ex.cause as? CoreException
            if (ce == null) {
                e.setState(s, "waiting")
                return
            }
            val code = ce.status
            // For status -6 with kind 33 the row is restored, so this attempt leaves no trace, and
            // onNoCapacity is called instead of recording anything.
            if (code == -6 && ce.kind == 33) {
                // restore the lease row as it was before this preparation
                synchronized(e.lock) {
                    val m = e.read()
                    if (previous == null) {
                        m.remove(s)
                    } else {
                        // Copied into a mutable map with String keys so the store can write it
                        // back.
                        m[s] = LinkedHashMap(previous.entries.associate { (it.key as String) to it.value })
                    }
                    e.write(m)
                }
                try { c.onNoCapacity() } catch (_: Exception) {}
                return
            }
            val kind = ce.kind
            val reason = when (kind) {
                1 -> "load_error"
                3 -> "compile_error"
                4 -> "load_error"
                7 -> "firmware"
                8 -> "dispatch"
                else -> "other"
            }
            // Only status -8 can produce a verdict. Under it, kind 7 gives "firmware", kind 8
            // "waiting", kinds 1, 2, 3 and 5 "unsupported", and any other kind "failed". Every
            // other status goes back to "waiting". Example: status -8 with kind 4 gives reason
            // "load_error" and state "failed".
            if (code != -8) e.setState(s, "waiting", ce.message)
            else if (kind == 7)
                reportState(e, s, c, "firmware", ce.message ?: reason, emptyMap())
            else if (kind == 8) e.setState(s, "waiting", ce.message)
            else if (kind == 3 || kind == 1 || kind == 2 || kind == 5)
                reportState(e, s, c, "unsupported", ce.message ?: reason, emptyMap())
            else e.setState(s, "failed", ce.message)
            // Falls back to the bare status name when no description exists.
            val m = ErrorText.describe(ce.status, ce.kind)
            emitSimpleEvent(
                c, s1, this, "compile", reason, m ?: ErrorText.statusName(ce.status), null)
            return
        } catch (_: Exception) {
            e.setState(s, "waiting")
            return
        }
        val cdur = (System.nanoTime() - t0) / 1_000_000.0
        var tAccel: Double? = null; var tCpu: Double? = null
        if (g.isNotEmpty()) {
            // the golden run is retried for at most ten minutes
            val g0 = System.currentTimeMillis() + 600_000L
            var golden: GoldenResult? = null
            // A null result means the run is not ready yet; it is retried every five seconds until
            // the deadline.
            while (golden == null) {
                // Checked on every pass, so closing or reloading the model ends the loop with
                // "waiting".
                if (closed || this.engine !== b) {   // the model was closed/changed meanwhile
                    e.setState(s, "waiting")
                    return
                }
                try {
                    // Runs on the engine executor, serialized with all other engine calls.
                    golden = executor.submit(GoldenRun(this, b, g, 1)).get() as GoldenResult?
                } catch (ex: RejectedExecutionException) {
                    e.setState(s, "waiting")
                    return
                } catch (ex: Exception) {
                    val t = (ex as? ExecutionException)?.cause ?: ex
                    val reason = (t as? CoreException)?.let {
                        ErrorText.describe(it.status, it.kind) ?: ErrorText.statusName(it.status)
                    } ?: t.javaClass.simpleName
                    reportState(e, s, c, "unsupported", "golden run: ${t.message ?: reason}", emptyMap())
                    try { executor.submit(RecallTask(b, 1)).get() } catch (_: Exception) {}
                    emitSimpleEvent(
                        c, s1, this, "golden", "load_error", "golden run: $reason", cdur)
                    return
                }
                // Past the deadline, or if interrupted while sleeping, the lease goes back to
                // "waiting" instead of receiving a verdict.
                if (golden == null) {
                    if (System.currentTimeMillis() > g0) {
                        e.setState(s, "waiting")
                        return
                    }
                    try { Thread.sleep(5000L) } catch (_: InterruptedException) {
                        e.setState(s, "waiting"); return
                    }
                }
            }
            val tolerances = c.tolerances
            val clips = golden.clips
            // Builds the verdict in a labeled block; the first structural mismatch returns from it
            // at once.
            val v: Verdict = run check@{
                if (clips.isEmpty()) return@check Verdict(0, "no golden clip", false)
                // With tolerances, every known head that has a tolerance entry is checked; without
                // them only Head.A. Head.A is also used when the filter leaves nothing.
                val heads = GoldenCheck.heads.filter {
                    if (tolerances != null) tolerances.byHead.containsKey(it.id) else it == Head.A
                }.ifEmpty { listOf(Head.A) }
                val failed = ArrayList<String>()
                val summary = StringBuilder()
                for (head in heads) {
                    val deltas = ArrayList<Float>()
                    var edits = 0
                    for ((clipName, accelRows, cpuRows) in clips) {
                        val accel = accelRows
                        val cpu = cpuRows
                        // Frame counts must match exactly; otherwise no per-head comparison is
                        // attempted.
                        if (accel.frames != cpu.frames) {
                            return@check Verdict(
                                0, "$clipName: ${accel.frames} frames on the accelerator, ${cpu.frames} on the CPU", false)
                        }
                        // A clip is skipped for a head that either side lacks.
                        val fs = accel.forHead(head) ?: continue
                        val fs1 = cpu.forHead(head) ?: continue
                        // Only the accelerator values are checked for NaN or infinity.
                        if (fs.any { !it.isFinite() }) {
                            return@check Verdict(0, "$clipName: ${head.id} has NaN or inf on the accelerator", false)
                        }
                        val tokens = GoldenCheck.tokens(fs, head.classes)
                        val tokens1 = GoldenCheck.tokens(fs1, head.classes)
                        // edit distance between the two token sequences
                        var row = IntArray(tokens1.size + 1) { it }
                        // Two-row Levenshtein distance: row holds the previous line of the table.
                        // Example: tokens [a,b] against [a,c] ends with row[2] = 1.
                        for (x in 1..tokens.size) {
                            val next = IntArray(tokens1.size + 1)
                            next[0] = x
                            for (y in 1..tokens1.size) {
                                next[y] = minOf(
                                    row[y] + 1,
                                    next[y - 1] + 1,
                                    row[y - 1] + if (tokens[x - 1] == tokens1[y - 1]) 0 else 1,
                                )
                            }
                            row = next
                        }
                        edits += row[tokens1.size]
                        // Indexes the CPU values by the accelerator's indices, so the CPU side
                        // must have at least as many values.
                        for (k in fs.indices) deltas.add(abs(fs[k] - fs1[k]))
                    }
                    deltas.sort()
                    val mean = if (deltas.isEmpty()) 0.0 else deltas.sumOf { it.toDouble() } / deltas.size
                    // Index (n*99+99)/100-1 on the sorted deltas: n = 100 gives index 98, n = 200
                    // gives 197, and n = 1 gives 0.
                    val p99 = if (deltas.isEmpty()) 0.0 else deltas[(deltas.size * 99 + 99) / 100 - 1].toDouble()
                    val tolerance = tolerances?.byHead?.get(head.id)
                    // Without a tolerance no edits are allowed, and the mean and p99 limits are
                    // not checked.
                    if (edits > (tolerance?.maxEdits ?: 0)) failed.add("${head.id}.token_edits")
                    if (tolerance != null && mean > tolerance.maxMean) failed.add("${head.id}.lp_mean")
                    if (tolerance != null && p99 > tolerance.maxP99) failed.add("${head.id}.lp_p99")
                    if (summary.isNotEmpty()) summary.append("; ")
                    summary.append(
                        "${head.id} $edits edits, lp_mean ${String.format(Locale.ROOT, "%.4f", mean)}" +
                            ", lp_p99 ${String.format(Locale.ROOT, "%.4f", p99)}")
                }
                if (failed.isEmpty()) Verdict(0, "${clips.size} clips; $summary", true)
                else Verdict(0, failed.joinToString(", ") + " out of tolerance ($summary)", false)
            }
            // A mismatch sets "failed" state rather than a verdict, and the event message is cut
            // to 120 characters.
            if (!v.passed) {
                e.setState(s, "failed", "golden: " + v.message)
                try { executor.submit(RecallTask(b, 2)).get() } catch (_: Exception) {}
                emitSimpleEvent(c, s1, this, "golden", "golden_mismatch", v.message.take(120), cdur)
                return
            }
            // Non-positive medians are reported as missing timings and skip the speed check.
            val accelMs = Stats.median(golden.acceleratorMs)
            val cpuMs = Stats.median(golden.cpuMs)
            tAccel = if (accelMs > 0.0) accelMs else null
            tCpu = if (cpuMs > 0.0) cpuMs else null
            // required speedup factor; missing or invalid → at least 1.0
            val speedup = try { c.minSpeedup() } catch (_: Exception) { null }
            // Example: minSpeedup 1.5 keeps 1.5, while 0.5, NaN or a throwing call give 1.0.
            val mm = if (speedup != null && speedup.isFinite()) maxOf(1.0, speedup) else 1.0
            // Example: CPU 30 ms and accelerator 20 ms give speedup 1.5, which fails when at least
            // 2.0 is required.
            if (accelMs > 0.0 && cpuMs > 0.0 && cpuMs / accelMs < mm) {
                val serr2 = String.format(
                    Locale.ROOT,
                    "measure: the accelerator's median chunk takes %.1f ms, the CPU engine's %.1f ms (speedup %.2f, at least %.2f)",
                    accelMs, cpuMs, cpuMs / accelMs, mm,
                )
                reportState(e, s, c, "slower", serr2,
                    mapOf("accelerator_ms" to accelMs, "cpu_ms" to cpuMs))
                try { executor.submit(RecallTask(b, 0)).get() } catch (_: Exception) {}
                // The model stays on the CPU, with the measurement as the status detail.
                status = BackendChoice(Backend.CPU, "slower_than_cpu", serr2, config.variant, name, s1)
                emitEvent(
                    c, s1, this, "measure", "slower_than_cpu", serr2, cdur, accelMs, cpuMs)
                return
            }
        }
        // Reached either after all golden and speed checks pass, or directly for a lease that
        // passed before.
        val no2 = c.dispatch
        e.setState(s, "passed", extra = mapOf("dispatch" to no2))
        // Promotion happens only when the model is still open and still uses the engine that was
        // prepared.
        if (!closed && this.engine === b) {
            val cand = b as CoreEngine
            if (cand.accelerator != null) {
                cand.accelerated = true
            }
            val promoted = BackendChoice(Backend.NPU, "promoted", detail!!, config.variant, name, s1)
            status = promoted
            ListenerRegistry2.forEachListener(CallbackDispatch(5, promoted))
            // A null reason makes the event report success.
            emitEvent(c, s1, this, null, null, detail, cdur, tAccel, tCpu)
        }
    }

    // starts the accelerator preparation for an engine that has no lease verdict yet
    fun installAccelerator(q: CoreEngine?) {
        // Does nothing without an accelerator config, without an engine, or when the backend is
        // forced to CPU.
        val u = config
        val k1 = u.accelerator ?: return
        if (q == null || u.backend == ComputeMode.CPU) return
        // Example: host key "h", accelerator id "x" and model "m" give "h:npu:x:m".
        val s = owner.info.key() + ":" + ("npu:" + k1.id) + ":" + name
        // Skipped while a preparation is pending or a verdict exists for the current platform,
        // runtime version, build and dispatch.
        if (k1.leases.isPending(s) ||
            k1.leases.hasVerdict(s, k1.version, k1.os, k1.runtimeBuild(), k1.dispatch)) return
        var probe = true
        // A throwing capacity probe counts as having capacity.
        try { probe = k1.hasCapacity() } catch (_: Exception) {}
        if (!probe) {
            try { k1.onNoCapacity() } catch (_: Exception) {}
        } else if (hooked.add(q)) {
            // The listener is attached before the preparation thread starts.
            q.listener = EngineHook(2, this, k1)
            Thread(AcceleratorTask(this, q, k1, s, q, 0), "tajweedformer-accel").apply {
                isDaemon = true; priority = Thread.MIN_PRIORITY; start()
            }
        }
    }

    /**
     * Each record gets the next id from a counter shared by all models. It carries the lowercased
     * hash of "layers.zfw", preferring its override hash, or null when no such file exists.
     */
    fun createRecord(i: Int, b: Backend) = SessionInfo(
        instanceCount.incrementAndGet(), owner.info.modelName,
        name, b, i,
        System.currentTimeMillis(), owner.info.key(), config.variant,
        owner.info.files.firstOrNull { it.name() == "layers.zfw" }?.let {
            (it.override?.hash ?: it.hash).lowercase()
        },
    )

    companion object {
        @JvmField val generation = AtomicInteger()
        @JvmField val instanceCount = AtomicLong()
        @JvmField val sequence = AtomicInteger()
        // numbers the engine threads (NamedThreadFactory2 kind 0)
        @JvmField val threadCount = AtomicInteger()

        // the base heads plus CONF
        @JvmField val HEADS: Set<Head> = Head.BASE + Head.CONF

        // Writes a verdict stamped with platform and runtime. c.dispatch is appended last, so it
        // replaces any "dispatch" key in extra.
        @JvmStatic
        fun reportState(d: LeaseStore, s: String, c: CoreConfig, l: String, s1: String, extra: Map<String, Any?>) = d.setVerdict(
            s, l, s1, c.version, c.os, c.runtimeBuild(), extra + ("dispatch" to c.dispatch))

        // best-effort event: a failing sink is ignored
        @JvmStatic
        fun emitEvent(
            c: CoreConfig,
            s1: String, q: Model,
            reason: String?, s2: String?, s3: String?, cMs: Double?,
            tAccel: Double?, tCpu: Double?,
        ) {
            try {
                // A null tag becomes an empty string; any exception from the sink is swallowed.
                c.events(AcceleratorEvent(c.id, s1, q.name, reason == null, reason, s2, s3, cMs,
                    q.owner.info.tag ?: "", tAccel, tCpu, 256))
            } catch (_: Exception) {}
        }

        // Same event as emitEvent without accelerator and CPU timings.
        @JvmStatic
        fun emitSimpleEvent(c: CoreConfig, s1: String, q: Model, a: String, reason: String,
                            s2: String?, cMs: Double?) = emitEvent(
            c, s1, q, a, reason, s2, cMs, null, null)
    }
}

// The accelerator setup thread installAccelerator starts: it prepares the engine for this model.
class AcceleratorTask(
    val model: Model, val engine: CoreEngine, val config: CoreConfig, val key: String,
    val callback: CoreCallback, val kind: Int,
) : Runnable {
    override fun run() {
        try { model.prepare(callback, config, key) } catch (_: Exception) {}
    }
}

// The names this file reads the project classes by.
private val ModelBundle2.info: ConfigSnapshot get() = config
private fun ConfigSnapshot.key(): String = label                // the build label (ModelClient.npuRecordKey)
private val ConfigSnapshot.files: List<FileEntry> get() = extras
private val ConfigSnapshot.tag: String? get() = dialect         // manifest version
private val DecodeOptions.variant: String? get() = soc
private val CoreException.status: Int get() = code
private val CoreException.kind: Int get() = detail
private fun CoreEngine.destroy() = close()
private val CoreEngine.accelerator: String? get() = lastResult
private var CoreEngine.accelerated: Boolean
    get() = accelReady
    set(v) { accelReady = v }
private var CoreEngine.listener: kotlin.jvm.internal.Lambda<*>?
    get() = errorHandler
    set(v) { errorHandler = v }

@Suppress("UNCHECKED_CAST")
private fun LeaseStore.read(): MutableMap<String, Any?> = readStates() as MutableMap<String, Any?>
private fun LeaseStore.write(m: Map<String, Any?>) = writeStates(LinkedHashMap(m))
private fun LeaseStore.hasPassed(key: String, dispatch: String?) = dispatch != null && isPassed(key, dispatch)
// a row whose preparation failed is not set up again
private fun LeaseStore.isPending(key: String) = isFailed(key)
private fun LeaseStore.hasVerdict(key: String, sdk: String, os: String, now: Long, dispatch: String?) =
    isReusable(key, sdk, os, now, dispatch)
private fun LeaseStore.setState(key: String, state: String, why: String? = null, extra: Map<String, Any?> = emptyMap()) =
    LeaseStore.putState(this, key, state, why, extra, 0)
private fun LeaseStore.setVerdict(
    key: String, state: String, why: String, sdk: String, os: String, at: Long, extra: Map<String, Any?>,
) = putRecord(key, state, why, sdk, os, at, extra)
