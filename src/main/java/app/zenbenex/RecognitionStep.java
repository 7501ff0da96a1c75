/*
 * Runs one recognition step for a RecognitionSession: it opens a transcriber if needed, feeds it
 * up to two sample blocks, and records timed segments. On a session's first step, a non-realtime
 * session on an engine with stream support opens a native stream guarded by the global
 * streamActive flag; otherwise it uses openStream. Later steps reuse session.sessionState. A flush
 * step closes the transcriber, clears sessionState and returns the merged head weights with the
 * session config, while other steps return null.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreEngine;
import ai.quaroren.tajweedformer.core.CoreNative;
import ai.quaroren.tajweedformer.core.ZenbenexStream;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import app.heads.HeadSets;
import app.util.AppUtils;

import kotlin.Pair;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.tensor.TensorOps;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RecognitionStep extends Lambda implements Function1 {
    public final RecognitionSession session;
    public final int leftCount;
    public final int rightCount;
    public final float[] samples;
    public final boolean flush;

    public RecognitionStep(RecognitionSession param1RecognitionSession, int param1Int1, int param1Int2, float[] param1ArrayOffloat, boolean param1Boolean) {
        super(1);
        this.session = param1RecognitionSession;
        this.leftCount = param1Int1;
        this.rightCount = param1Int2;
        this.samples = param1ArrayOffloat;
        this.flush = param1Boolean;
    }

    @Override
    public final Object invoke(Object param1Object) {
        try {
            Intrinsics.checkNotNullParameter((ManagedResource) param1Object, "<anonymous parameter 0>");
            RecognitionSession session = this.session;
            boolean finished;
            // finished is read under the session lock, so once it is set, every later step throws
            // SessionClosedEvent before touching the transcriber.
            synchronized (session.lock) {
                finished = session.finished;
            }
            if (finished) {
                throw new SessionClosedEvent();
            }
            RecognitionSession owner = this.session;
            Transcriber transcriber = owner.sessionState;
            boolean interrupted = false;
            // A transcriber is built only when none is stored, which is on the first step and on
            // the step after a flush.
            if (transcriber == null) {
                ManagedResource engine = owner.engine;
                // The requested heads are the session tags plus the default heads, in insertion
                // order.
                LinkedHashSet heads = (LinkedHashSet) SetsKt.plus(owner.tags, (Iterable) Head.DEFAULT_HEADS);
                boolean realtime = this.session.realtime;
                CoreEngine core = (CoreEngine) engine;
                if (!realtime && core.streamSupported) {
                    // only one native stream may be open at a time
                    AtomicBoolean streamActive = CoreEngine.streamActive;
                    // compareAndSet claims the single native stream slot atomically; if it is
                    // already held, SessionOpenEvent is thrown and the flag is left as it is.
                    if (!streamActive.compareAndSet(false, true)) {
                        throw new SessionOpenEvent();
                    }
                    int[] status = new int[2];
                    long stream;
                    try {
                        ai.quaroren.tajweedformer.core.Model handle = core.model;
                        if (handle == null) {
                            throw new IllegalStateException("the engine is closed");
                        }
                        stream = CoreNative.streamCreateOn(handle.getHandle(), 1, status);
                    } catch (Throwable e1) {
                        CoreEngine.streamActive.set(false);
                        throw e1;
                    }
                    // A zero handle means creation failed. The slot is released, native streams
                    // are turned off for this engine, the listener is given the status name, and a
                    // regular stream is opened instead.
                    if (stream == 0L) {
                        streamActive.set(false);
                        core.streamSupported = false;
                        // Listener exceptions are swallowed so the fallback stream still opens.
                        try {
                            Lambda listener = core.errorHandler;
                            ((Function1) listener).invoke("stream_create " + TensorOps.statusName(status[0]));
                        } catch (Exception e1) {
                        }
                        transcriber = core.openStream(heads);
                    } else {
                        try {
                            transcriber = new ZenbenexStream(core, stream,
                                    HeadSets.encode((LinkedHashSet) SetsKt.plus(heads, (Iterable) Head.DEFAULT_HEADS)));
                        } catch (Throwable e1) {
                            CoreNative.streamDestroy(stream);
                            CoreEngine.streamActive.set(false);
                            throw e1;
                        }
                    }
                } else {
                    transcriber = core.openStream(heads);
                }
                this.session.sessionState = transcriber;
            }
            // step marks the start time used to report this step's processing duration in seconds.
            long step = System.nanoTime();
            ArrayList boundaries = new ArrayList<>(3);
            // leftCount samples are read from session.buffer and rightCount samples from the
            // samples array. Each block that is fed adds one (output, maxT) pair, taken right
            // after its transcribe call.
            int left = this.leftCount;
            if (left > 0) {
                List output = transcriber.transcribe(this.session.buffer, left);
                Integer maxT = transcriber.getMaxT();
                boundaries.add(new Pair(output, maxT));
            }
            if (rightCount > 0) {
                float[] array = this.samples;
                // samples must be non-null whenever rightCount is positive.
                Intrinsics.checkNotNull(array);
                List output = transcriber.transcribe(array, rightCount);
                Integer maxT = transcriber.getMaxT();
                boundaries.add(new Pair(output, maxT));
            }
            RecognitionSession current = this.session;
            // Both counts are added even when one of them skipped transcription; for example,
            // counts of 160 and 320 add 480.
            current.elapsedSamples += (long) (this.leftCount + rightCount);
            boolean flush = this.flush;
            Pair result = null;
            if (flush) {
                List output = transcriber.listModels();
                Integer maxT = transcriber.getMaxT();
                boundaries.add(new Pair(output, maxT));
                // The duration is elapsed nanoseconds divided by 1E09; for example, 25,000,000 ns
                // gives 0.025 s.
                this.session.addSegments(boundaries, (System.nanoTime() - step) / 1E09, transcriber.openSession(), true);
                List outputs = this.session.segments;
                int size = outputs.size();
                int limit = this.session.resetIndex;
                // An in-range resetIndex keeps only the segments before it; for example, 5
                // segments with resetIndex 3 keep segments 0 to 2. A negative or out-of-range
                // index keeps all of them.
                if (limit >= 0 && limit < size) {
                    outputs = outputs.subList(0, this.session.resetIndex);
                }
                SessionInfo info = this.session.config;
                // The transcriber is released according to its runtime type. Any type not matched
                // here raises IllegalArgumentException.
                if (transcriber instanceof AutoCloseable) {
                    transcriber.close();
                } else if (transcriber instanceof ExecutorService) {
                    ExecutorService service = (ExecutorService) transcriber;
                    if (service != ForkJoinPool.commonPool()) {
                        boolean terminated = service.isTerminated();
                        if (!terminated) {
                            service.shutdown();
                            // The wait runs in one-day slices until the executor terminates. The
                            // first interrupt forces shutdownNow, and the thread's interrupt flag
                            // is restored once the wait ends.
                            while (!terminated) {
                                try {
                                    terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException e) {
                                    if (!interrupted) {
                                        service.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                } else if (transcriber instanceof TypedArray) {
                    ((TypedArray) transcriber).recycle();
                } else if (transcriber instanceof MediaMetadataRetriever) {
                    ((MediaMetadataRetriever) transcriber).release();
                } else {
                    if (!((Object) transcriber instanceof MediaDrm)) {
                        throw new IllegalArgumentException();
                    }
                    ((MediaDrm) (Object) transcriber).release();
                }
                // Clearing sessionState makes the next step open a fresh transcriber.
                this.session.sessionState = null;
                HeadWeights merged = AppUtils.mergeChunks(outputs);
                result = new Pair(merged, info);
            } else {
                current.addSegments(boundaries, (System.nanoTime() - step) / 1E09, transcriber.openSession(), false);
            }
            return result;
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, is rethrown unchanged even though the
            // Function1 signature declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without declaring it, so this
     * method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
