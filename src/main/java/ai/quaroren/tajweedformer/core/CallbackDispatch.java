/*
 * Packs many one-argument callbacks into one Kotlin Function1 object. The constructor fixes a kind
 * number and a target, and invoke switches on kind to run the matching body against the target and
 * the call's argument. Objects built with the three-argument constructor are marked paired, and
 * invoke passes their kind, target, extra and argument to ClientCallbacks instead of using the
 * switch. Most bodies return kotlin.Unit, while the two HTTP kinds reject a response by throwing.
 * Any Throwable a body raises, checked or not, is rethrown unchanged.
 */
package ai.quaroren.tajweedformer.core;

import android.os.Handler;

import app.zenbenex.ActionTask;
import app.zenbenex.RangeDownloader;
import app.zenbenex.ModelSource;
import app.zenbenex.DownloadObserver;
import app.zenbenex.BackendChoice;
import app.zenbenex.ZenbenexError;
import app.zenbenex.DownloadProgress;
import app.zenbenex.ProfileProgress;
import app.zenbenex.ProgressSink;
import app.zenbenex.RangePartDownloader;
import app.zenbenex.Session;
import app.zenbenex.SettingsView;
import app.cloud.CacheEntry;
import app.cloud.HttpResponse;
import app.cloud.ReportCodec;
import app.cloud.WrappedException;
import relay.ProgressRelay;
import tasks.ProgressUpdate;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// Several one-argument functions in one class: kind selects the body,
// target is the value the body works on.
public final class CallbackDispatch extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Picks the body in invoke: 0 to 13 have their own cases, and any other value reaches the
     * default progress-relay body.
     */
    public final int kind;
    /**
     * What the chosen body acts on, cast to the type that body expects, so a target that does not
     * match its kind fails with ClassCastException.
     */
    public final Object target;

    public CallbackDispatch(int kind, Object target) {
        // Arity 1 matches the single parameter of invoke.
        super(1);
        this.kind = kind;
        this.target = target;
    }

    /** The second value of ModelClient's two-value callbacks (kinds 4, 5 and 7, see ClientCallbacks). */
    public Object extra;
    /**
     * True only after the three-argument constructor runs, and then invoke never reaches the kind
     * switch.
     */
    private boolean paired;

    public CallbackDispatch(int kind, Object target, Object extra) {
        this(kind, target);
        this.extra = extra;
        this.paired = true;
    }

    @Override
    public final Object invoke(final Object p0) {
        try {
            if (paired) {
                return app.zenbenex.ClientCallbacks.invoke(kind, target, extra, p0);
            }
            switch (kind) {
                case 0: {
                    CoreSession c = (CoreSession) p0;
                    File dir = (File) target;
                    File cdnRoot = new File(dir, "cdn");
                    File deviceRoot = new File(dir, "device");
                    // The closed flag and handle are read, and setRoots is called, while the
                    // session's read lock is held. A closed session or a zero handle raises
                    // CoreException with code -100 instead.
                    ReentrantReadWriteLock.ReadLock rl = c.lock.readLock();
                    rl.lock();
                    try {
                        long h = c.handle;
                        if (c.closed || h == 0L)
                            throw new CoreException("qlc_set_roots", -100, 0);
                        CoreNative.setRoots(h, dir.getPath(), cdnRoot.getPath(), deviceRoot.getPath());
                    } finally {
                        rl.unlock();
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 1: {
                    ((ModelSource) target).lastHost = (String) p0;
                    return kotlin.Unit.INSTANCE;
                }
                case 2: {
                    DownloadProgress p = (DownloadProgress) p0;
                    ((ProgressSink) target).update(p.path, p.bytes);
                    return kotlin.Unit.INSTANCE;
                }
                case 3: {
                    ((kotlin.jvm.internal.Ref.ObjectRef) target).element = (String) p0;
                    return kotlin.Unit.INSTANCE;
                }
                case 4: {
                    ZenbenexError x = (ZenbenexError) p0;
                    RangePartDownloader s = ((RangeDownloader) target).session;
                    // Without a session the error is dropped. With one, the error is recorded, and
                    // addIfAbsent adds the current thread to the listeners at most once.
                    if (s != null) {
                        s.failure.set(x);
                        s.listeners.addIfAbsent(Thread.currentThread());
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 5: {
                    ((DownloadObserver) p0).attach((BackendChoice) target);
                    return kotlin.Unit.INSTANCE;
                }
                case 6: {
                    boolean value = (Boolean) p0;
                    // Each call makes its own single-thread executor. After shutdown the executor
                    // still runs the one queued ActionTask but takes no more, so its thread ends
                    // once the task is done.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new ActionTask((SettingsView) target, value, 0));
                    executor.shutdown();
                    return kotlin.Unit.INSTANCE;
                }
                case 7: {
                    // Only positive byte counts set the flag, and this body never clears it, so
                    // once true it stays true.
                    if (((ProfileProgress) p0).bytes > 0L)
                        ((kotlin.jvm.internal.Ref.BooleanRef) target).element = true;
                    return kotlin.Unit.INSTANCE;
                }
                case 8: {
                    app.roles.TimeoutSession session = (app.roles.TimeoutSession) target;
                    // Cancels the timeout only when the callback runs on the session's own thread.
                    // From any other thread it does nothing.
                    if (Thread.currentThread() == session.thread)
                        session.parent.state.timeout.cancel();
                    return kotlin.Unit.INSTANCE;
                }
                case 9: {
                    Throwable error = (Throwable) p0;
                    c1.a0_2 store = (c1.a0_2) target;
                    // A null error skips this step, but the close check below still runs.
                    if (error != null)
                        store.h.I(new c1.k0_2(error));
                    if (store.j.isInitialized())
                        ((c1.h0_2) store.j.getValue()).close();
                    return kotlin.Unit.INSTANCE;
                }
                case 10: {
                    HttpResponse r = (HttpResponse) p0;
                    // Accepts only a response whose status is not 304 and whose parsed body maps
                    // the target key to a String. A 304, a null body, a missing key or a
                    // non-String value all throw WrappedException.
                    if (r.statusCode != 304) {
                        Map body = r.parseJsonBody();
                        if ((body != null ? body.get((String) target) : null) instanceof String)
                            return kotlin.Unit.INSTANCE;
                    }
                    throw new WrappedException(null);
                }
                case 11: {
                    HttpResponse r = (HttpResponse) p0;
                    // Only status 200 reaches the handler, and every other status throws before
                    // it.
                    if (r.statusCode != 200)
                        throw new WrappedException(null);
                    ((LeaseAnswerHandler) target).invoke(r);
                    return kotlin.Unit.INSTANCE;
                }
                case 12: {
                    CacheEntry c = (CacheEntry) p0;
                    // Every call counts one unreachable event. A latency is bucketed only when the
                    // target is non-null.
                    c.unreachable++;
                    Long ms = (Long) target;
                    if (ms != null) {
                        int[] buckets = c.ttfbMs;
                        double msd = ms.longValue();
                        long[] bounds = ReportCodec.latencyBucketsMs;
                        // First bucket whose bound exceeds the latency; 8 is the overflow bucket.
                        int bucket = 0;
                        // Only bounds[0] to bounds[7] are read. A latency below bounds[0] lands in
                        // bucket 0, and one not below any of the eight lands in bucket 8, so
                        // ttfbMs needs nine slots.
                        while (bucket < 8 && !(msd < bounds[bucket]))
                            bucket++;
                        buckets[bucket]++;
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 13: {
                    ((w.l_2) target).cancel(false);
                    return kotlin.Unit.INSTANCE;
                }
                default: {
                    double value = ((Number) p0).doubleValue();
                    ProgressRelay relay = (ProgressRelay) target;
                    ((Handler) relay.handler).post(new ProgressUpdate(relay, value));
                    return kotlin.Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, and the throw keyword only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the bodies without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is never checked at runtime, and the original Throwable leaves
        // undeclared.
        throw (T) thrown;
    }
}
