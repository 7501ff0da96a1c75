/*
 * Opens a native model on the host ModelInstaller's core session and turns audio into per-head
 * frame weights, either in one pass with runOneShot or through one live EngineStream at a time.
 * The constructor derives a thread count and pin mode, joins the registry entry for the host's
 * session, opens the model (retrying once on code -11), then registers a lease listener and reads
 * the model's chunk length. chunkMs and batchSize, which holds the sample rate, size both the
 * audio pushed per step and the frame groups collectFrames returns. The static streamActive flag
 * and cachedStream slot are shared by all engines: openStream claims the flag, EngineStream.close
 * releases it and may park its native stream, and close destroys a parked stream made on its own
 * model. lock keeps close, prepareAccel and releaseAccel from running over one another.
 */
package ai.quaroren.tajweedformer.core;

import app.cloud.RecitedFeedCache;
import app.zenbenex.AppScope;
import app.zenbenex.DecodeOptions;
import app.zenbenex.DirectoryFilter;
import app.zenbenex.EngineFailedException;
import app.zenbenex.FileOrderComparator;
import app.zenbenex.Head;
import app.zenbenex.HeadWeights;
import app.zenbenex.IdGenerator;
import app.zenbenex.ManagedResource;
import app.zenbenex.SessionOpenEvent;
import app.heads.HeadSets;
import app.tensor.TensorOps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class CoreEngine implements ManagedResource, CoreCallback {

    /**
     * Supplies the core session, the key passed to openModel, the lease client (engine) and the
     * client told of finished takes.
     */
    public final ModelInstaller host;
    /**
     * Set to null by close; openStream and prepareAccel throw IllegalStateException once it is
     * null.
     */
    public Model model;
    /**
     * Holds options.sampleRate; runOneShot multiplies it by chunkMs / 1000 to get samples per
     * push.
     */
    public final int batchSize;
    /**
     * Read from the native model after opening; with 40 ms frames, chunkMs / 40 frames make one
     * chunk.
     */
    public final int chunkMs;
    public volatile boolean accelReady;
    /**
     * The string prepareAccel returned last; close and releaseAccel reset it to null.
     */
    public volatile String lastResult;
    public final Object lock = new Object();
    public volatile kotlin.jvm.internal.Lambda errorHandler;
    // Cleared when a native stream cannot be created, so later sessions decode without one.
    public volatile boolean streamSupported = true;
    // Only one stream may be open at a time; a closed stream is parked in
    // cachedStream (guarded by cacheLock) so the next open can reuse it.
    public static final AtomicBoolean streamActive = new AtomicBoolean(false);
    public static final Object cacheLock = new Object();
    /**
     * startedAt holds the handle of the model the stream was made on, deadline the native stream
     * handle, and thread the thread that closed it.
     */
    public static WorkerTicket cachedStream = null;

    public CoreEngine(ModelInstaller host, String context, DecodeOptions options) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            int threads = options.threads;
            int sampleRate = options.sampleRate;
            Boolean noPin = options.noPin;
            this.host = host;
            // A positive requested count is kept as given; otherwise one is derived from the CPUs
            // when AppScope.scope yields true, else 0 is passed on.
            if (threads > 0) {
                kotlin.Lazy scope = AppScope.scope;
            } else if ((Boolean) AppScope.scope.getValue()) {
                // Derive a thread count from each CPU's capacity (or max frequency), clamped to 1..4.
                File[] cpus = new File("/sys/devices/system/cpu").listFiles(new DirectoryFilter(0));
                Iterable capacities;
                if (cpus == null) {
                    capacities = kotlin.collections.CollectionsKt.emptyList();
                } else {
                    FileOrderComparator fileOrderComparator = new FileOrderComparator(0);
                    if (cpus.length != 0) {
                        cpus = Arrays.copyOf(cpus, cpus.length);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cpus, "copyOf(...)");
                        if (cpus.length > 1) {
                            Arrays.sort(cpus, fileOrderComparator);
                        }
                    }
                    Iterable cpuDirs = kotlin.collections.ArraysKt.asList(cpus);
                    ArrayList values = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(cpuDirs, 10));
                    for (File cpu : (Iterable<File>) cpuDirs) {
                        // One value per CPU directory: cpu_capacity when it parses to a positive
                        // number, else cpuinfo_max_freq, else 0 when neither file can be read.
                        long capacity = 0L;
                        try {
                            capacity = Long.parseLong(kotlin.text.StringsKt.trim(kotlin.io.FilesKt.readText(new File(cpu, "cpu_capacity"), kotlin.text.Charsets.UTF_8)).toString());
                        } catch (Exception e) {
                        }
                        Long positiveCapacity = capacity;
                        if (capacity <= 0L) {
                            positiveCapacity = null;
                        }
                        long value;
                        if (positiveCapacity != null) {
                            value = positiveCapacity;
                        } else {
                            value = 0L;
                            try {
                                value = Long.parseLong(kotlin.text.StringsKt.trim(kotlin.io.FilesKt.readText(new File(cpu, "cpufreq/cpuinfo_max_freq"),
                                        kotlin.text.Charsets.UTF_8)).toString());
                            } catch (Exception e) {
                            }
                        }
                        values.add(Long.valueOf(value));
                    }
                    capacities = values;
                }
                // Zero entries are dropped, so a device where no file reads gives an empty list
                // and threads 0.
                ArrayList positive = new ArrayList<>();
                for (Object value : capacities) {
                    if (((Number) value).longValue() > 0L) {
                        positive.add(value);
                    }
                }
                if (positive.isEmpty()) {
                    threads = 0;
                } else {
                    // The list is sorted ascending, so this is the smallest positive value.
                    long fastest = ((Number) kotlin.collections.CollectionsKt.first(kotlin.collections.CollectionsKt.sorted(positive))).longValue();
                    int counted;
                    if (positive.isEmpty()) {
                        counted = 0;
                    } else {
                        int size = positive.size();
                        int index = 0;
                        counted = 0;
                        while (index < size) {
                            Object value = positive.get(index);
                            index++;
                            // Counts the CPUs within 10% of the smallest value; the negative check
                            // catches int overflow of the count.
                            if (((Number) value).longValue() * 10 < 11 * fastest && ++counted < 0) {
                                kotlin.collections.CollectionsKt.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                    // For example [400, 400, 400, 400, 1024, 1024, 1024, 1024] counts 4 near 400
                    // and yields 8 - 4 = 4 threads, while two equal CPUs count 2 and yield 2; the
                    // result is always clamped to 1..4.
                    threads = kotlin.ranges.RangesKt.coerceIn(counted == positive.size() ? positive.size() : positive.size() - counted, 1, 4);
                }
            } else {
                threads = 0;
            }
            int pin;
            // Null maps to -1, TRUE to 1 and FALSE to 0 for openModel.
            if (noPin == null) {
                pin = -1;
            } else if (noPin.equals(Boolean.TRUE)) {
                pin = 1;
            } else {
                if (!noPin.equals(Boolean.FALSE)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                pin = 0;
            }
            // The host's session is passed to roots before the registry lookup.
            CoreSession self = host.loadRoots();
            host.roots(self);
            LeaseClient leaseClient = host.engine;
            CoreCache registry = leaseClient.registry;
            registry.getClass();
            // The block searches for the registry entry whose core is this session; with none it
            // breaks out and the -100 error below is thrown.
            registered: {
                synchronized (registry) {
                    Collection entries = registry.entries.values();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(entries, "<get-values>(...)");
                    Iterator iterator = ((Iterable) entries).iterator();
                    CoreEntry entry;
                    do {
                        if (!iterator.hasNext()) {
                            entry = null;
                            break;
                        }
                        entry = (CoreEntry) iterator.next();
                    } while (entry.core != self);
                    if (entry == null) {
                        break registered;
                    }
                    // Done under the registry monitor, so the count and waiter list change
                    // together.
                    entry.refCount++;
                    entry.waiters.add(leaseClient);
                }
                Model opened;
                try {
                    try {
                        // DeferredTask kind 0 is the callback for the first attempt.
                        opened = self.openModel(host.key, context, threads, sampleRate, pin, new DeferredTask(host, self, 0));
                    } catch (CoreException openFailure) {
                        try {
                            // Every CoreException thrown in this inner try, including the first
                            // failure rethrown, reaches the catch below and becomes a model-open
                            // error.
                            if (openFailure.code != -11) {
                                throw openFailure;
                            }
                            LeaseClient retryClient = host.engine;
                            CoreCache retryRegistry = retryClient.registry;
                            retryRegistry.getClass();
                            // No retry when more than one waiter is counted on this session.
                            kotlin.Pair waiterCount = retryRegistry.countWaiters(self, retryClient);
                            if ((waiterCount != null ? ((Number) waiterCount.getFirst()).intValue() : 0) > 1) {
                                throw openFailure;
                            }
                            // With a context holder set, the session and lease client are recorded
                            // there and the failure rethrown instead of waiting.
                            StatusHolder leaseContext = (StatusHolder) SuspendRunner.INSTANCE.getContextHolder().get();
                            if (leaseContext != null) {
                                leaseContext.lease = new kotlin.Pair(self, host.engine);
                                throw openFailure;
                            }
                            // On -11, retry once after the lease on the core is free.
                            if ((Boolean) ((kotlin.jvm.functions.Function0) SuspendRunner.INSTANCE.getFallbackHandler()).invoke()) {
                                // When the fallback handler returns true the lease is only
                                // checked, not waited for; in either path a still-held lease ends
                                // in SessionOpenEvent.
                                if (host.engine.isLeaseHeld(self)) {
                                    throw new SessionOpenEvent();
                                }
                            } else if (!host.engine.waitForRelease(self)) {
                                throw new SessionOpenEvent();
                            }
                            // roots is run again before the retry, which passes DeferredTask kind
                            // 1.
                            host.roots(self);
                            opened = self.openModel(host.key, context, threads, sampleRate, pin, new DeferredTask(host, self, 1));
                        } catch (CoreException retryFailure) {
                            throw retryFailure.toModelOpenError();
                        }
                    }
                } catch (Throwable failure) {
                    // On any failure the session is handed to forgetLease before the throwable
                    // propagates.
                    host.engine.forgetLease(self);
                    throw failure;
                }
                LeaseClient listenerClient = host.engine;
                // activeModels is counted under stateLock so close can clear this listener when
                // the last model goes.
                CoreCallback2 coreCallback2 = new CoreCallback2(1, host, ModelInstaller.class, "roots", "roots(Lai/quaroren/tajweedformer/core/Core;)V", 0, 1);
                synchronized (listenerClient.stateLock) {
                    listenerClient.activeModels++;
                    listenerClient.leaseListenerRef = coreCallback2;
                }
                this.model = opened;
                this.batchSize = sampleRate;
                // The chunk length is read under the model's read lock; a closed model or zero
                // handle gives CoreException -100.
                ReentrantReadWriteLock.ReadLock readLock = opened.lock.readLock();
                readLock.lock();
                int modelChunkMs;
                try {
                    long handle = opened.handle;
                    if (opened.closed || handle == 0) {
                        throw new CoreException("qlc_model_chunk_ms", -100, 0);
                    }
                    modelChunkMs = CoreNative.chunkMs(handle);
                } finally {
                    readLock.unlock();
                }
                this.chunkMs = modelChunkMs;
                // NOOP_CHECK only checks that its string is non-null.
                this.errorHandler = StringLambda.NOOP_CHECK;
                return;
            }
            // Reached only when no registry entry holds this session.
            throw new CoreException("qlc_model_open", -100, 0).toModelOpenError();
        } catch (Throwable undeclared) {
            // Checked throwables leave the constructor through rethrowUnchecked.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Returns the frames in [from, to) split into HeadWeights groups of one chunk each, and an
     * empty list when to is not above from.
     */
    public static final List collectFrames(CoreEngine engine, long stream, int from, int to) throws EngineFailedException {
        if (to <= from) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        // The returned array is indexed by Head order; log_probs must be present because the
        // per-frame summary comes from it.
        float[][] heads = CoreNative.streamHeads(stream, from, to);
        if (heads == null) {
            throw new EngineFailedException("qlc_stream_heads failed", null);
        }
        Head logProbsHead = Head.LOG_PROBS;
        float[] logProbs = heads[logProbsHead.ordinal()];
        if (logProbs == null) {
            throw new EngineFailedException("the stream has no log_probs", null);
        }
        int frames = to - from;
        float[] reduced = TensorOps.summarizeFrames(logProbs, frames, logProbsHead.classes);
        int modelChunkMs = engine.chunkMs;
        // Frames per group; for example chunkMs 320 gives 8, so 20 frames split into groups of 8,
        // 8 and 4, while a chunkMs of 0 keeps all frames in one group.
        int step = modelChunkMs > 0 ? modelChunkMs / 40 : frames;
        ArrayList list = new ArrayList<>();
        int offset = 0;
        while (offset < frames) {
            int count = Math.min(step, frames - offset);
            HashMap map = new HashMap<>();
            List entries = Head.entries;
            Iterator iterator = entries.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                int next = index + 1;
                Head head = (Head) iterator.next();
                // heads is read by position in Head.entries, the same order the ordinal lookup
                // above uses.
                float[] values = heads[index];
                if (values != null) {
                    // 40 ms heads carry one row per frame, others two.
                    int width = (head.frameMs == 40 ? 1 : 2) * head.classes;
                    // For a head at other than 40 ms with 3 classes, width is 6 and a group at
                    // offset 8 of 8 frames takes values 48 to 96.
                    map.put(head, kotlin.collections.ArraysKt.copyOfRange(values, offset * width, width * (offset + count)));
                }
                index = next;
            }
            // The summary holds 5 floats per frame; offset moves on to the next group here.
            list.add(new HeadWeights(count, map, kotlin.collections.ArraysKt.copyOfRange(reduced, offset * 5, (offset += count) * 5)));
        }
        return list;
    }

    /**
     * Reports the stream as a finished take for the host's current session; with no client or no
     * session it does nothing, and exceptions are dropped so transcribe still returns its frames.
     */
    public static final void notifyListener(CoreEngine engine, long stream) {
        RecitedFeedCache recitedFeedCache = engine.host.client;
        if (recitedFeedCache != null) {
            try {
                CoreSession heldLease = engine.host.engine.currentSession();
                if (heldLease != null) {
                    recitedFeedCache.finishOpenTake(heldLease, stream);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A second call finds model null and does nothing.
     */
    @Override
    public final void close() {
        synchronized (lock) {
            Model modelVar = this.model;
            if (modelVar != null) {
                this.model = null;
                this.accelReady = false;
                this.lastResult = null;
                WorkerTicket workerVar = null;
                synchronized (cacheLock) {
                    WorkerTicket parked = cachedStream;
                    if (parked != null) {
                        // A parked stream is taken only if it was made on this model's handle;
                        // streams parked for other models stay in the slot.
                        if (parked.startedAt != modelVar.getHandle()) {
                            parked = null;
                        }
                        if (parked != null) {
                            cachedStream = null;
                            workerVar = parked;
                        }
                    }
                }
                if (workerVar != null) {
                    // The native stream is destroyed after cacheLock is released.
                    CoreNative.streamDestroy(workerVar.deadline);
                }
                ModelInstaller modelInstaller = this.host;
                modelVar.close();
                LeaseClient leaseClient = modelInstaller.engine;
                synchronized (leaseClient.stateLock) {
                    // The count never drops below 0, and the lease listener is cleared when it
                    // reaches 0.
                    if (leaseClient.activeModels > 0) {
                        leaseClient.activeModels--;
                    }
                    if (leaseClient.activeModels == 0) {
                        leaseClient.leaseListenerRef = null;
                    }
                }
            }
        }
    }

    /**
     * Uses its own native stream on target, outside streamActive and the parked slot, and appends
     * per-chunk push times in ms to durationsMs.
     */
    public final HeadWeights runOneShot(long modelHandle, int target, float[] samples, ArrayList durationsMs) {
        int chunkMs = this.chunkMs;
        int[] error = new int[2];
        long stream = CoreNative.streamCreateOn(modelHandle, target, error);
        if (stream == 0) {
            throw new CoreException("qlc_stream_create_on", error[0], 0);
        }
        try {
            if (CoreNative.streamSetHeads(stream, HeadSets.encode(kotlin.collections.CollectionsKt.toSet(Head.entries))) < 0) {
                throw new CoreException("qlc_stream_set_heads", -1, 0);
            }
            // For example 16000 Hz and 320 ms give 5120 samples per push and 8 frames per chunk;
            // both are at least 1.
            int chunkSamples = Math.max(1, (this.batchSize * chunkMs) / 1000);
            int framesPerChunk = Math.max(1, chunkMs / 40);
            long elapsedNanos = 0;
            int offset = 0;
            int chunksSeen = 0;
            while (offset < samples.length) {
                int count = Math.min(chunkSamples, samples.length - offset);
                long start = System.nanoTime();
                int pushed = CoreNative.streamPush(stream, samples, offset, count);
                elapsedNanos = System.nanoTime() - start + elapsedNanos;
                if (pushed < 0) {
                    throw new CoreException("qlc_stream_push", pushed, 0);
                }
                offset += count;
                // Chunks completed since the last count; push time accumulates until at least one
                // appears.
                int newChunks = Math.max(0, CoreNative.streamFrames(stream)) / framesPerChunk - chunksSeen;
                if (newChunks > 0) {
                    // Push time per chunk in ms, spread evenly; the first chunk is skipped.
                    double perChunkMs = (elapsedNanos / 1000000.0d) / newChunks;
                    int end = chunksSeen + newChunks;
                    for (int chunk = chunksSeen; chunk < end; chunk++) {
                        if (chunk > 0) {
                            durationsMs.add(Double.valueOf(perChunkMs));
                        }
                    }
                    elapsedNanos = 0;
                    chunksSeen = end;
                }
            }
            int finished = CoreNative.streamFinish(stream);
            if (finished < 0) {
                throw new CoreException("qlc_stream_finish", finished, 0);
            }
            int streamFrames = CoreNative.streamFrames(stream);
            // With no frames the heads map stays empty.
            float[][] heads = streamFrames > 0 ? CoreNative.streamHeads(stream, 0, streamFrames) : null;
            HashMap map = new HashMap();
            if (heads != null) {
                List entries = Head.entries;
                Iterator iterator = entries.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    int next = index + 1;
                    Head head = (Head) iterator.next();
                    float[] values = heads[index];
                    if (values != null) {
                        map.put(head, values);
                    }
                    index = next;
                }
            }
            // A negative frame count is reported as 0, and no summary array is attached.
            return new HeadWeights(Math.max(streamFrames, 0), map, null);
        } finally {
            // The stream is destroyed on success and on every failure.
            CoreNative.streamDestroy(stream);
        }
    }

    public final EngineStream openStream(LinkedHashSet heads) throws SessionOpenEvent, EngineFailedException {
        // DEFAULT_HEADS are always added to the caller's set.
        LinkedHashSet requested = (LinkedHashSet) kotlin.collections.SetsKt.plus(heads, (Iterable) Head.DEFAULT_HEADS);
        // Only one stream may be open across all engines; a second open throws SessionOpenEvent
        // until close clears the flag.
        if (!streamActive.compareAndSet(false, true)) {
            throw new SessionOpenEvent();
        }
        try {
            Model modelVar = this.model;
            if (modelVar == null) {
                throw new IllegalStateException("the engine is closed");
            }
            long handle = modelVar.getHandle();
            Thread thread = Thread.currentThread();
            WorkerTicket workerVar;
            synchronized (cacheLock) {
                // The slot is emptied under the lock, so only this call can reuse or destroy the
                // parked stream.
                workerVar = cachedStream;
                cachedStream = null;
            }
            long streamHandle;
            // A parked stream is reused only for the same model handle and the same thread; any
            // other parked stream is destroyed.
            if (workerVar != null && workerVar.startedAt == handle && workerVar.thread == thread) {
                streamHandle = workerVar.deadline;
            } else {
                if (workerVar != null) {
                    CoreNative.streamDestroy(workerVar.deadline);
                }
                streamHandle = 0;
            }
            if (streamHandle != 0) {
                CoreNative.streamReset(streamHandle);
            } else {
                IdGenerator.counter.incrementAndGet();
                int[] error = new int[2];
                long created = CoreNative.streamCreate(handle, error);
                Long createdHandle = created;
                if (created == 0) {
                    createdHandle = null;
                }
                if (createdHandle == null) {
                    // A zero handle means failure; the message names the status in error[0].
                    String message = "qlc_stream_create: " + TensorOps.statusName(error[0]);
                    throw new EngineFailedException(message, null);
                }
                streamHandle = createdHandle;
            }
            int mask = HeadSets.encode(requested);
            return new EngineStream(this, streamHandle, mask);
        } catch (Throwable th) {
            // The flag is released on every failure, so a later open can still proceed.
            streamActive.set(false);
            throw th;
        }
    }

    /**
     * Needs an open model and a session currently held by the lease client, else -5; the prepared
     * string is stored in lastResult and returned.
     */
    public final String prepareAccel(String kind, String modelPath) {
        String prepared;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kind, "kind");
        synchronized (lock) {
            Model modelVar = this.model;
            if (modelVar == null) {
                throw new IllegalStateException("the engine is closed");
            }
            ModelInstaller modelInstaller = this.host;
            CoreSession heldLease = modelInstaller.engine.currentSession();
            if (heldLease == null) {
                throw new CoreException("qlc_accel_prepare", -5, 0);
            }
            modelInstaller.roots(heldLease);
            prepared = this.lastResult = heldLease.prepareAccel(modelVar, kind, modelPath);
        }
        return prepared;
    }

    /**
     * Clears the accel state under lock and frees the native accel only while a model is open.
     */
    public final void releaseAccel() {
        synchronized (lock) {
            this.accelReady = false;
            this.lastResult = null;
            Model modelVar = this.model;
            if (modelVar != null) {
                CoreNative.accelRelease(modelVar.getHandle());
            }
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
