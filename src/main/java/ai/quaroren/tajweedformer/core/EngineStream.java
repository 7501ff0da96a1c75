/*
 * Wraps one native stream handed out by CoreEngine.openStream, which holds the shared streamActive
 * flag until close. transcribe pushes samples and returns the frames that are new since the last
 * drain; listModels finishes the stream and returns what remains. Both go through drainHeads,
 * which asks collectFrames for the range between emittedFrames and the native frame count. The
 * listener is told of each drain that yields frames, and listModels tells it even when none are
 * left.
 */
package ai.quaroren.tajweedformer.core;

import app.zenbenex.EngineFailedException;
import app.zenbenex.IdGenerator;
import app.zenbenex.Transcriber;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A live stream on a loaded model: frames come back as audio is pushed.
 * Closing parks the native stream in the engine's cache when that slot is
 * free, so the next open on the same model and thread can reset and reuse it.
 */
public final class EngineStream implements Transcriber {

    public final CoreEngine engine;
    public long handle;
    /**
     * Native frames already returned; drainHeads only returns frames past this count.
     */
    public int emittedFrames = 0;

    public EngineStream(CoreEngine engine, long handle, int heads) throws EngineFailedException {
        this.engine = engine;
        this.handle = handle;
        if (CoreNative.streamSetHeads(handle, heads) < 0) {
            throw new EngineFailedException("qlc_stream_set_heads refused", null);
        }
    }

    @Override
    public List transcribe(float[] samples, int length) throws EngineFailedException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(samples, "samples");
        AtomicInteger counter = IdGenerator.counter;
        if (CoreNative.streamPush(handle, samples, 0, length) < 0) {
            throw new EngineFailedException("qlc_stream_push failed", null);
        }
        List frames = drainHeads();
        if (!frames.isEmpty()) {
            CoreEngine.notifyListener(engine, handle);
        }
        return frames;
    }

    @Override
    public int getFrameCount() {
        return -1;
    }

    @Override
    public app.zenbenex.Backend openSession() {
        return app.zenbenex.Backend.CPU;
    }

    public List drainHeads() throws EngineFailedException {
        int streamFrames = CoreNative.streamFrames(handle);
        if (streamFrames < 0) {
            throw new EngineFailedException("qlc_stream_heads failed", null);
        }
        int emitted = emittedFrames;
        // No new frames gives an empty list without touching emittedFrames.
        if (streamFrames <= emitted) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        List frames = CoreEngine.collectFrames(engine, handle, emitted, streamFrames);
        emittedFrames = streamFrames;
        return frames;
    }

    @Override
    public List listModels() throws EngineFailedException {
        if (CoreNative.streamFinish(handle) < 0) {
            throw new EngineFailedException("qlc_stream_finish failed", null);
        }
        List frames = drainHeads();
        CoreEngine.notifyListener(engine, handle);
        return frames;
    }

    @Override
    public void close() {
        // A zeroed handle makes repeated calls do nothing.
        if (handle == 0) {
            return;
        }
        long streamHandle = 0;
        Model model = engine.model;
        long modelHandle = model != null ? model.getHandle() : 0L;
        // The stream is parked only while its engine's model is open and the slot is empty;
        // otherwise it is destroyed.
        if (modelHandle != 0) {
            boolean parked = false;
            synchronized (CoreEngine.cacheLock) {
                if (CoreEngine.cachedStream == null) {
                    streamHandle = handle;
                    Thread thread = Thread.currentThread();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(thread, "currentThread(...)");
                    CoreEngine.cachedStream = new WorkerTicket(modelHandle, streamHandle, thread);
                    parked = true;
                }
            }
            if (!parked) {
                CoreNative.streamDestroy(handle);
            }
        } else {
            CoreNative.streamDestroy(handle);
        }
        handle = 0L;
        // Released after the handle is zeroed, so the next openStream may proceed.
        CoreEngine.streamActive.set(false);
    }
}
