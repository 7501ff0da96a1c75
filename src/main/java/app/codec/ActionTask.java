package app.codec;

import ai.quaroren.tajweedformer.core.CoreEngine;
import ai.quaroren.tajweedformer.core.MediaShareApiHandler;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.h0_2;
import androidx.lifecycle.m_2;
import androidx.lifecycle.v_2;

import app.audio2.PendingAction;
import app.cloud.RecitedFeedCache;
import app.support2.SupportUtils;
import app.zenbenex.Model;
import app.zenbenex.GlDrawLambda;
import app.zenbenex.ManagedResource;
import app.writer.SampleWriter;

import c2.f1_2;
import c2.m0_2;
import c2.n_2;

import com.ryanheise.audioservice.AudioService;

import e2.j0_2;

import j.o_2;

import j1.s0_2;
import j1.u_2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import recorder.c0_2;

import kotlinx.coroutines.Job;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runnable that performs one of several small deferred actions on {@link #target},
 * chosen by {@link #action}.
 */
public final class ActionTask implements Runnable {

    /**
     * Selects the branch in run; 0 to 27 have their own cases, and any other value, including 28,
     * runs the serial-executor branch.
     */
    public final int action;
    public final Object target;

    public ActionTask(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            switch (action) {
                case 0: {
                    // Creates, configures and starts the codec on the encoder's own looper.
                    CancelToken encoder = (CancelToken) target;
                    MediaFormat format = encoder.format;
                    // 16-bit PCM is 2 bytes per sample per channel; e.g. 44100 Hz stereo gives 2 *
                    // 44100 * 2 * 1e-6 = 0.1764 bytes per microsecond.
                    encoder.bytesPerMicrosecond = 16 / 8.0F * format.getInteger("sample-rate") * format.getInteger("channel-count") * 1e-06F;
                    MediaCodec mediaCodec = null;
                    try {
                        mediaCodec = MediaCodec.createByCodecName(encoder.codecName);
                        // Async mode needs the callback before configure; the handler makes
                        // callbacks run on the encoder's looper.
                        mediaCodec.setCallback(new SupportedRenditions(encoder), new Handler(encoder.getLooper()));
                        // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE, so the codec is set up as an
                        // encoder.
                        mediaCodec.configure(format, null, null, 1);
                        mediaCodec.start();
                        SampleWriter writer = encoder.sink.createWriter(encoder.options.destination);
                        // Both fields are set only after the codec has started and the writer
                        // exists, so a failure leaves neither assigned.
                        encoder.codec = mediaCodec;
                        encoder.writer = writer;
                    } catch (Exception err) {
                        if (mediaCodec != null) {
                            // A codec that failed midway is released before the error is reported
                            // so it does not stay allocated.
                            mediaCodec.release();
                        }
                        encoder.onError(err);
                    }
                    return;
                }
                case 1: {
                    h0_2 owner = (h0_2) target;
                    v_2 lifecycle = owner.x;
                    if (owner.t == 0) {
                        owner.u = true;
                        lifecycle.e(m_2.ON_PAUSE);
                    }
                    if (owner.s == 0 && owner.u) {
                        lifecycle.e(m_2.ON_STOP);
                        owner.v = true;
                    }
                    return;
                }
                case 2: {
                    // Closes the engine; executors are shut down and awaited.
                    Model holder = (Model) target;
                    CoreEngine engine = holder.engine;
                    if (engine instanceof AutoCloseable) {
                        engine.close();
                    } else {
                        if (!((Object) engine instanceof ExecutorService)) {
                            // An engine that is neither AutoCloseable nor an ExecutorService is
                            // rejected.
                            throw new IllegalArgumentException();
                        }
                        ExecutorService executorService = (ExecutorService) (Object) engine;
                        // The shared common pool is left running.
                        if (executorService != ForkJoinPool.commonPool()) {
                            boolean terminated = executorService.isTerminated();
                            if (!terminated) {
                                executorService.shutdown();
                                boolean interrupted = false;
                                while (!terminated) {
                                    try {
                                        // Waits until termination. The first interrupt escalates
                                        // to shutdownNow, and later interrupts are absorbed so the
                                        // loop still finishes.
                                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException ex) {
                                        if (!interrupted) {
                                            executorService.shutdownNow();
                                            interrupted = true;
                                        }
                                    }
                                }
                                if (interrupted) {
                                    // Restores the interrupt status swallowed while waiting so the
                                    // caller can still see it.
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    }
                    return;
                }
                case 3: {
                    // Releases the old resource according to its runtime type.
                    Object resource = (ManagedResource) target;
                    if (resource instanceof AutoCloseable) {
                        ((CoreEngine) resource).close();
                    } else if (resource instanceof ExecutorService) {
                        ExecutorService executorService = (ExecutorService) resource;
                        if (executorService != ForkJoinPool.commonPool()) {
                            boolean terminated = executorService.isTerminated();
                            if (!terminated) {
                                executorService.shutdown();
                                boolean interrupted = false;
                                while (!terminated) {
                                    try {
                                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException ex) {
                                        if (!interrupted) {
                                            executorService.shutdownNow();
                                            interrupted = true;
                                        }
                                    }
                                }
                                if (interrupted) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } else if (resource instanceof TypedArray) {
                        ((TypedArray) resource).recycle();
                    } else if (resource instanceof MediaMetadataRetriever) {
                        ((MediaMetadataRetriever) resource).release();
                    } else {
                        // Types other than the ones checked above are rejected.
                        if (!(resource instanceof MediaDrm)) {
                            throw new IllegalArgumentException();
                        }
                        ((MediaDrm) resource).release();
                    }
                    return;
                }
                case 4: {
                    Lambda function = (Lambda) target;
                    try {
                        ((Function0) function).invoke();
                    } catch (Throwable ignored) {
                    }
                    return;
                }
                case 5: {
                    Dialog dialog = (Dialog) target;
                    // The listener is cleared first so this dismissal does not fire it, and
                    // dismiss runs only while the dialog is showing.
                    dialog.setOnDismissListener(null);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                }
                case 6: {
                    final SupportUtils support = (SupportUtils) target;
                    support.getClass();
                    return;
                }
                case 7: {
                    final f1_2 message = (f1_2) target;
                    try {
                        m0_2.b(message);
                    } catch (final n_2 e) {
                        y1.a_2.m("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                        // Logged, then rethrown unchecked so the failure is not lost.
                        throw new RuntimeException(e);
                    }
                    return;
                }
                case 8: {
                    ((GlDrawLambda) target).invoke();
                    return;
                }
                case 9: {
                    RecitedFeedCache recitedFeedCache = (RecitedFeedCache) target;
                    recitedFeedCache.flushReportsOnOpen();
                    return;
                }
                case 10: {
                    final d2.g_2 collector = (d2.g_2) target;
                    collector.L(collector.G(), 1028, new d2.c_2(22));
                    collector.x.d();
                    return;
                }
                case 11: {
                    j0_2 audioSink = (j0_2) target;
                    if (audioSink.k0 >= 300000L) {
                        ((e2.m0_2) audioSink.s_2.t).h1 = true;
                        audioSink.k0 = 0L;
                    }
                    return;
                }
                case 12: {
                    PendingAction pending = (PendingAction) target;
                    try {
                        pending.invoke();
                    } catch (final Exception ignored) {
                    }
                    return;
                }
                case 13: {
                    ((b4.a_2) target).z();
                    return;
                }
                case 14: {
                    final AudioService audioService = (AudioService) target;
                    AudioService instance = AudioService.P;
                    if (audioService.L) {
                        ((NotificationManager) audioService.getSystemService("notification")).notify(1124, audioService.g());
                    }
                    return;
                }
                case 15: {
                    ((io.flutter.plugin.platform.j_2) target).d(false);
                    return;
                }
                case 16: {
                    j.k executor = (j.k) target;
                    Runnable pendingRunnable = executor.t;
                    if (pendingRunnable != null) {
                        // The field is cleared only after the runnable returns; if it throws, the
                        // runnable stays set.
                        pendingRunnable.run();
                        executor.t = null;
                    }
                    return;
                }
                case 17: {
                    o_2.a((o_2) target);
                    return;
                }
                case 18: {
                    final u_2 fragment = (u_2) target;
                    final s0_2 manager = fragment.g0;
                    final Bundle state = fragment.v;
                    manager.w.d(state);
                    fragment.v = null;
                    return;
                }
                case 19: {
                    Job job = (Job) target;
                    if (job != null) {
                        job.cancel((java.util.concurrent.CancellationException) null);
                    }
                    return;
                }
                case 20: {
                    kb.e_2 dispatcher = (kb.e_2) target;
                    final ArrayList pending = dispatcher.f;
                    // Each head item runs before it is removed, and draining stops as soon as l
                    // becomes non-null.
                    while (!pending.isEmpty() && dispatcher.l == null) {
                        ((lb.d_2) pending.get(0)).a.run();
                        pending.remove(0);
                    }
                    return;
                }
                case 21: {
                    l2.e_2 callback = (l2.e_2) target;
                    Object lock = callback.a;
                    synchronized (lock) {
                        if (!callback.m) {
                            // The decrement happens under the lock. Reaching exactly zero calls
                            // a() once, and going below zero records an IllegalStateException
                            // instead.
                            long remaining = callback.l -= 1L;
                            if (remaining <= 0L) {
                                if (remaining < 0L) {
                                    IllegalStateException error = new IllegalStateException();
                                    // Reentrant: this thread already holds this monitor.
                                    synchronized (callback.a) {
                                        callback.n = error;
                                    }
                                } else {
                                    callback.a();
                                }
                            }
                        }
                    }
                    return;
                }
                case 22: {
                    nb.b_2 receiver = (nb.b_2) target;
                    final fc.h_2 events = receiver.t;
                    final ConnectivityManager connectivityManager = (ConnectivityManager) receiver.s.s;
                    events.a(m7.a_2.f(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())));
                    return;
                }
                case 23: {
                    // Persists the queue as one string, each item followed by the separator.
                    MediaShareApiHandler queue = (MediaShareApiHandler) target;
                    // Holding the store's monitor keeps the snapshot consistent with concurrent
                    // queue changes.
                    synchronized ((ArrayDeque) queue.inner) {
                        SharedPreferences.Editor editor = ((SharedPreferences) queue.cache).edit();
                        String key = (String) queue.applicationContext;
                        StringBuilder builder = new StringBuilder();
                        // Every item, the last included, gets a trailing separator; e.g. ["a","b"]
                        // with "," is stored as "a,b,". An empty queue stores "".
                        for (String item : (ArrayDeque<String>) queue.inner) {
                            builder.append(item);
                            builder.append((String) queue.activity);
                        }
                        // commit writes synchronously on this thread, and its result is not
                        // checked.
                        editor.putString(key, builder.toString()).commit();
                    }
                    return;
                }
                case 24: {
                    final c0_2 request = (c0_2) target;
                    Log.w("FirebaseMessaging",
                            "Service took too long to process intent: " + request.a.getAction() + " finishing.");
                    request.b.d(null);
                    return;
                }
                case 25: {
                    final o9.s subscriber = (o9.s) target;
                    final t6.c_2 task = (t6.c_2) subscriber.v;
                    final b3.a_2 callback = new b3.a_2(27, subscriber);
                    ((s6.h_2) task).u(callback);
                    return;
                }
                case 26: {
                    u2.e_2 counter = (u2.e_2) target;
                    int remaining = counter.k - 1;
                    counter.k = remaining;
                    // Zero triggers c.a() once, and a negative count throws with its value.
                    if (remaining <= 0) {
                        if (remaining < 0) {
                            throw new IllegalStateException(String.valueOf(counter.k));
                        }
                        counter.c.a();
                    }
                    return;
                }
                case 27: {
                    final v0.b_2 request = (v0.b_2) target;
                    request.c().c(new p0.d_2("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
                    return;
                }
                default: {
                    // Runs one queued task, then reschedules itself while tasks remain.
                    wb.h_2 serialExecutor = (wb.h_2) target;
                    Executor delegate = serialExecutor.a;
                    final ConcurrentLinkedQueue queue = serialExecutor.b;
                    final AtomicBoolean running = serialExecutor.c;
                    // Only one queued runnable runs at a time; the finally block clears the flag
                    // even when the runnable throws.
                    if (running.compareAndSet(false, true)) {
                        try {
                            final Runnable runnable = (Runnable) queue.poll();
                            if (runnable != null) {
                                runnable.run();
                            }
                        } finally {
                            running.set(false);
                            if (!queue.isEmpty()) {
                                // Action 28 reaches the default branch, so the same executor
                                // drains its next item; a task whose compareAndSet fails returns
                                // and relies on this reschedule.
                                delegate.execute(new ActionTask(28, serialExecutor));
                            }
                        }
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions escape unwrapped even though run declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds action 7 for the given message.
     */
    public ActionTask(m0_2 internal, f1_2 message) {
        this.action = 7;
        this.target = message;
    }

    /**
     * Builds action 4, whose errors are swallowed in run.
     */
    public ActionTask(Function0 function) {
        this.action = 4;
        this.target = (Lambda) function;
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged and this
        // never returns normally.
        throw (T) thrown;
    }
}
