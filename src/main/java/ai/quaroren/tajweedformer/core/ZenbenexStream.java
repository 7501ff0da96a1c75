package ai.quaroren.tajweedformer.core;

import app.zenbenex.Backend;
import app.zenbenex.EngineFailedException;
import app.zenbenex.Transcriber;
import app.tensor.TensorOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An incremental transcription stream owned by a {@link CoreEngine}: after
 * each push or finish, only the frames beyond those already delivered are
 * read out.
 *
 * <p>When a push or finish fails on the accelerator, the stream is rebuilt
 * on the CPU, the samples pushed so far are replayed, and every later call
 * runs on the CPU.
 */
public final class ZenbenexStream implements Transcriber {
    public final CoreEngine engine;

    public final int heads;

    public long nativeStream;

    /**
     * Frames already returned. Reset to 0 after a fallback because the new stream counts its
     * frames from zero.
     */
    public int drainedFrames;

    /** Frame the transcript restarted from after a CPU fallback, or -1; read and reset by {@link #takeRestartFrame}. */
    public int lastFlag;

    /** Every sample pushed while on the accelerator, kept for replay on the CPU. */
    public float[] sampleBuffer;

    /**
     * Number of valid samples at the start of sampleBuffer.
     */
    public int pendingSamples;

    /** Set once the stream fell back to the CPU. */
    public boolean cpuFallback;

    public ZenbenexStream(
            CoreEngine engine,
            long nativeStream,
            int heads
    ) throws EngineFailedException {
        this.engine = engine;
        this.nativeStream = nativeStream;
        this.heads = heads;
        this.lastFlag = -1;
        this.sampleBuffer = new float[16000];
        if (CoreNative.streamSetHeads(nativeStream, heads) < 0)
            throw new EngineFailedException("qlc_stream_set_heads refused", null);
    }

    @Override
    public List<String> transcribe(float[] samples, int count) throws EngineFailedException {
        Objects.requireNonNull(samples, "samples");
        // Buffered only while on the accelerator. Once on the CPU there is nothing left to replay.
        if (!cpuFallback && count > 0) {
            int total = pendingSamples + count;
            if (total > sampleBuffer.length) {
                // Grows to double the size, or to exactly the total if that is larger. A 16000
                // buffer holding 15000 samples, given 4000 more, becomes 32000.
                sampleBuffer = Arrays.copyOf(sampleBuffer, Math.max(sampleBuffer.length * 2, total));
            }
            // Copied before the push, so samples from a push that fails are included in the
            // replay.
            System.arraycopy(samples, 0, sampleBuffer, pendingSamples, count);
            pendingSamples += count;
        }
        int drop = CoreNative.streamPush(nativeStream, samples, 0, count);
        if (drop < 0) {
            // A failure on the CPU is final; there is no further fallback.
            if (cpuFallback)
                throw new EngineFailedException("qlc_stream_push failed", null);
            List<String> degraded = fallbackToCpu("push " + TensorOps.statusName(drop));
            if (!degraded.isEmpty())
                CoreEngine.notifyListener(engine, nativeStream);
            return degraded;
        }
        List<String> names = drainFrames();
        if (!names.isEmpty())
            CoreEngine.notifyListener(engine, nativeStream);

        return names;
    }

    @Override
    public Backend openSession() {
        return cpuFallback ? Backend.CPU : Backend.NPU;
    }

    /**
     * Move the stream to the CPU: rebuild it on the model and replay every
     * sample pushed so far, then read out the frames.
     */
    public List<String> fallbackToCpu(String reason) throws EngineFailedException {
        // The accelerator stream is destroyed before the CPU stream is created.
        CoreNative.streamDestroy(nativeStream);
        nativeStream = 0L;
        engine.accelReady = false;
        cpuFallback = true;

        try {
            ((kotlin.jvm.functions.Function1) engine.errorHandler).invoke(reason);
        } catch (Exception ignored) {
        }

        int[] drop = new int[2];
        Model model = engine.model;
        if (model == null)
            throw new IllegalStateException("the engine is closed");
        long h = CoreNative.streamCreateOn(model.getHandle(), 0, drop);

        // Creation reports its status in drop[0] when it returns a zero handle.
        if (h == 0L)
            throw new EngineFailedException(
                    "the accelerator failed (" + reason + ") and no CPU stream could take the take: "
                            + TensorOps.statusName(drop[0]),
                    null
            );

        nativeStream = h;
        if (CoreNative.streamSetHeads(nativeStream, heads) < 0)
            throw new EngineFailedException("qlc_stream_set_heads refused", null);

        if (pendingSamples > 0
                && CoreNative.streamPush(nativeStream, sampleBuffer, 0, pendingSamples) < 0)
            throw new EngineFailedException("qlc_stream_push failed on the CPU", null);

        // The buffer is released; the CPU stream never needs replaying again.
        sampleBuffer = new float[0];
        pendingSamples = 0;
        drainedFrames = 0;
        // The restart is reported once through takeRestartFrame as frame 0, since the replay
        // rebuilt the transcript from the start.
        lastFlag = 0;

        return drainFrames();
    }

    @Override
    public void close() {
        if (nativeStream != 0L) {
            CoreNative.streamDestroy(nativeStream);
            nativeStream = 0L;
        }
        // The slot is freed once, also when a failed CPU fallback already dropped the stream.
        if (!closed) {
            closed = true;
            CoreEngine.streamActive.set(false);
        }
    }

    /** Set once close has freed the single-stream slot. */
    public boolean closed;

    /** Finish the stream and return the frames not yet delivered. */
    @Override
    public List<String> listModels() throws EngineFailedException {
        int drop = CoreNative.streamFinish(nativeStream);
        if (drop < 0) {
            if (cpuFallback)
                throw new EngineFailedException("qlc_stream_finish failed", null);

            List<String> degraded = fallbackToCpu("finish " + TensorOps.statusName(drop));
            // The replay only pushed samples, so finish must be issued again on the new stream.
            int retryDrop = CoreNative.streamFinish(nativeStream);
            if (retryDrop < 0)
                throw new EngineFailedException("qlc_stream_finish failed on the CPU", null);

            List<String> rest = drainFrames();
            // Frames from the replay come first, then the frames produced by finish.
            ArrayList<String> textLines = new ArrayList<>(degraded.size() + rest.size());
            textLines.addAll(degraded);
            textLines.addAll(rest);
            CoreEngine.notifyListener(engine, nativeStream);
            return textLines;
        }
        List<String> tail = drainFrames();
        CoreEngine.notifyListener(engine, nativeStream);
        return tail;
    }

    public List<String> drainFrames() throws EngineFailedException {
        int total = CoreNative.streamFrames(nativeStream);
        if (total < 0)
            throw new EngineFailedException("qlc_stream_heads failed", null);
        // No new frames: returns an empty list and leaves drainedFrames unchanged.
        if (total <= drainedFrames) return Collections.emptyList();

        List<String> fresh = CoreEngine.collectFrames(engine, nativeStream, drainedFrames, total);
        // Advanced only after collectFrames returns, so if it throws the same frames are read
        // again on the next drain.
        drainedFrames = total;

        return fresh;
    }

    /** The restart frame as Transcriber reports it: null when the stream did not restart. */
    @Override
    public Integer getMaxT() {
        int frame = takeRestartFrame();
        return frame < 0 ? null : frame;
    }

    @Override
    public int getFrameCount() {
        return -1;
    }

    public int takeRestartFrame() {
        // Returns -1 unless a fallback has happened since the last call.
        int frame = lastFlag;
        lastFlag = -1;
        return frame;
    }
}
