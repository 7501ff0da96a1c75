/*
 * One Runnable type that does ten unrelated jobs, chosen by caseId, with three untyped captured
 * objects cast per case. Case 0 passes a flag and view to ViewRemover.removeOnce, case 1 reads
 * sharing state and posts TaskRunnable2, and case 2 fills an EventBuilder. Case 3 hands the share
 * and bind byte arrays to a callback, case 4 ends a view transition, and cases 5 and 6 finish and
 * start work under the tracker's lock. Case 7 forwards an event, case 8 runs an intent handler,
 * and the default schedules a transport event. Only the default case reads callback, which the
 * four-argument constructor sets.
 */
package app.zenbenex;

import com.google.common.collect.ImmutableList;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ai.quaroren.tajweedformer.core.CoreCallable;
import app.audio2.ContributorStore;
import app.audio2.KeyValueMessage;
import app.audio2.PointMessage;
import app.audio2.SharingManager;
import app.settings.ErrorCallback;
import app.audio2.EventBridge;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;

public final class TaskRunnable implements Runnable {
    public final int caseId;
    public final Object first;
    public final Object second;
    public final Object third;
    public d2.f_2 callback;

    /**
     * The last argument picks the case; this constructor leaves callback null.
     */
    public TaskRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.caseId = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                Ref.BooleanRef booleanRef = (Ref.BooleanRef) this.first;
                FrameLayout frameLayout = (FrameLayout) this.second;
                Ref.ObjectRef viewRef = (Ref.ObjectRef) this.third;
                // Reached from GlDrawLambda case 0, which posts this instance to
                // ViewRemover.MAIN_HANDLER; the done flag and view holder are passed on to
                // ViewRemover.removeOnce.
                Intrinsics.checkNotNullParameter(booleanRef, "$done");
                Intrinsics.checkNotNullParameter(viewRef, "$view");
                ViewRemover.removeOnce(booleanRef, frameLayout, viewRef);
                return;
            case 1:
                SharingManager sharingManager = (SharingManager) this.first;
                Activity activity = (Activity) this.second;
                ThemeStyle themeStyle = (ThemeStyle) this.third;
                Intrinsics.checkNotNullParameter(sharingManager, "$sharing");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(themeStyle, "$theme");
                ContributorStore clientState = sharingManager.contributors;
                EventBridge state;
                // The state is loaded while holding the store's lock, and the lock is released
                // before anything is posted to the main handler.
                synchronized (clientState.lock) {
                    state = clientState.loadState();
                }
                // Only PointMessage (its code) and KeyValueMessage (its value) yield a string; any
                // other state passes null on to TaskRunnable2.
                String str = state instanceof PointMessage ? ((PointMessage) state).code : state instanceof KeyValueMessage ? ((KeyValueMessage) state).value : null;
                Handler handler = DialogHelper.mainHandler;
                handler.post(new TaskRunnable2(str, activity, sharingManager, themeStyle, 0));
                return;
            case 2:
                c2.t0_2 coordinator = (c2.t0_2) this.first;
                ImmutableList.Builder<?> result = (ImmutableList.Builder<?>) this.second;
                o2.e0_2 candidate = (o2.e0_2) this.third;
                d2.g_2 audioSession = coordinator.c;
                ImmutableList<?> items = result.build();
                EventBuilder eventBuilder = audioSession.v;
                c3.e_2 scheduler = audioSession.y;
                scheduler.getClass();
                eventBuilder.getClass();
                // The candidate list is always replaced; uptime and metadata change only for a
                // non-empty list, and timestamps is chosen only while it is still null.
                eventBuilder.secondary = ImmutableList.copyOf(items);
                if (!items.isEmpty()) {
                    eventBuilder.uptime = (o2.e0_2) items.get(0);
                    candidate.getClass();
                    eventBuilder.metadata = candidate;
                }
                if (((o2.e0_2) eventBuilder.timestamps) == null) {
                    eventBuilder.timestamps = EventBuilder.selectBestCandidate(scheduler, (ImmutableList<?>) eventBuilder.secondary, (o2.e0_2) eventBuilder.uptime, (v1.m0_2) eventBuilder.transportName);
                }
                eventBuilder.computeCandidates(((c2.f0) scheduler).n());
                return;
            case 3:
                ErrorCallback errorCallback = (ErrorCallback) this.first;
                Pair[] pairArr = new Pair[2];
                byte[] bArr = (byte[]) this.second;
                byte[] bArr2 = (byte[]) this.third;
                pairArr[0] = new Pair("share", bArr);
                pairArr[1] = new Pair("bind", bArr2);
                // The share array is zero-filled right after accept returns, so a callback that
                // needs those bytes later must copy them; the bind array is not cleared.
                errorCallback.accept(MapsKt.mapOf(pairArr));
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                return;
            case 4:
                ViewGroup viewGroup = (ViewGroup) this.first;
                View view = (View) this.second;
                j1.f_2 viewTransition = (j1.f_2) this.third;
                Intrinsics.checkNotNullParameter(viewGroup, "$container");
                Intrinsics.checkNotNullParameter(viewTransition, "this$0");
                // The view is released from the container's transition first, then viewTransition
                // is handed to the object found at viewTransition.c.b.
                viewGroup.endViewTransition(view);
                ((j1.v0_2) viewTransition.c.b).c(viewTransition);
                return;
            case 5:
                l5.c_2 tracker = (l5.c_2) this.first;
                w.l_2 future = (w.l_2) this.second;
                l5.g0_2 handle = (l5.g0_2) this.third;
                tracker.getClass();
                boolean z = true;
                try {
                    // The future's boolean becomes the reschedule flag; if waiting is interrupted
                    // or the task failed, it stays true.
                    z = ((Boolean) future.t.get()).booleanValue();
                } catch (InterruptedException | ExecutionException unused) {
                }
                synchronized (tracker.k) {
                    s5.j_2 workId = androidx.work.impl.model.WorkSpecKt.generationalId(handle.a);
                    String str2 = workId.a;
                    // The tracker entry is removed only when it still maps this id to this exact
                    // handle, so a different handle stored under the same id stays.
                    if (tracker.c(str2) == handle) {
                        tracker.b(str2);
                    }
                    k5.w_2.e().a(l5.c_2.l, l5.c_2.class.getSimpleName() + " " + str2 + " executed; reschedule = " + z);
                    ArrayList listeners = tracker.j;
                    int size = listeners.size();
                    int index = 0;
                    // Every listener is told the id and flag, in list order, while the lock is
                    // still held.
                    while (index < size) {
                        Object listener = listeners.get(index);
                        index++;
                        ((l5.a_2) listener).b(workId, z);
                    }
                }
                return;
            case 6:
                ec.k launcher = (ec.k) this.first;
                l5.h_2 token = (l5.h_2) this.second;
                l5.c_2 tracker2 = (l5.c_2) launcher.t;
                tracker2.getClass();
                s5.j_2 workId2 = token.a;
                String str3 = workId2.a;
                ArrayList arrayList = new ArrayList();
                // The spec is fetched through tracker2.e with a CoreCallable that also fills
                // arrayList, which later goes to the worker builder.
                s5.p_2 workSpec = (s5.p_2) tracker2.e.n(new CoreCallable(tracker2, arrayList, str3, 2));
                // With no spec the miss is logged, aa.b_2 for this id goes to the executor, and
                // nothing is registered.
                if (workSpec == null) {
                    k5.w_2.e().h(l5.c_2.l, "Didn't find WorkSpec for id " + workId2);
                    ((f8.o_2) tracker2.d.v).execute(new aa.b_2(26, tracker2, workId2));
                    return;
                }
                synchronized (tracker2.k) {
                    boolean z2;
                    // The nested lock on the same monitor is re-entrant in Java, so this inner
                    // block cannot deadlock.
                    synchronized (tracker2.k) {
                        z2 = tracker2.c(str3) != null;
                    }
                    if (z2) {
                        Set set = (Set) tracker2.h.get(str3);
                        // An id already present takes this token into its set only when the first
                        // stored token has the same b value; otherwise aa.b_2 is queued and the
                        // token is not added.
                        if (((l5.h_2) set.iterator().next()).a.b == workId2.b) {
                            set.add(token);
                            k5.w_2.e().a(l5.c_2.l, "Work " + workId2 + " is already enqueued for processing");
                        } else {
                            ((f8.o_2) tracker2.d.v).execute(new aa.b_2(26, tracker2, workId2));
                        }
                        return;
                    }
                    // A spec whose t differs from the id's b value is not started; aa.b_2 is
                    // queued instead.
                    if (workSpec.t != workId2.b) {
                        ((f8.o_2) tracker2.d.v).execute(new aa.b_2(26, tracker2, workId2));
                        return;
                    }
                    k6.k workerBuilder = new k6.k(tracker2.b, tracker2.c, tracker2.d, tracker2, tracker2.e, workSpec, arrayList);
                    l5.g0_2 wrapper = new l5.g0_2(workerBuilder);
                    kotlinx.coroutines.CoroutineDispatcher dispatcher = (kotlinx.coroutines.CoroutineDispatcher) wrapper.d.t;
                    // A fresh Job is combined with the wrapper's dispatcher, so each started piece
                    // of work gets its own job.
                    kotlinx.coroutines.CompletableJob job = kotlinx.coroutines.JobKt.Job((kotlinx.coroutines.Job) null);
                    dispatcher.getClass();
                    w.l_2 future2 = z4.a_2.x(dispatcher.plus(job), new l5.e0_2(wrapper, null, 1));
                    future2.t.a(new TaskRunnable(tracker2, future2, wrapper, 5), (f8.o_2) tracker2.d.v);
                    tracker2.g.put(str3, wrapper);
                    HashSet hashSet = new HashSet();
                    hashSet.add(token);
                    tracker2.h.put(str3, hashSet);
                }
                k5.w_2.e().a(l5.c_2.l, l5.c_2.class.getSimpleName() + ": processing " + workId2);
                return;
            case 7:
                h2.f_2 dispatcherInfo = (h2.f_2) this.first;
                Object target = this.second;
                o2.b0_2 eventData = (o2.b0_2) this.third;
                ((o2.i0_2) target).h(dispatcherInfo.a, dispatcherInfo.b, eventData);
                return;
            case 8:
                o9.g_2 intentService = (o9.g_2) this.first;
                Intent intent = (Intent) this.second;
                f8.i_2 completion = (f8.i_2) this.third;
                // completion.b(null) runs in finally, so it happens whether or not the handler
                // throws; an exception still propagates after it.
                try {
                    intentService.b(intent);
                    return;
                } finally {
                    completion.b(null);
                }
            default:
                q6.a_2 transportScheduler = (q6.a_2) this.first;
                l6.i_2 transportContext = (l6.i_2) this.second;
                String backendName = transportContext.a;
                l6.h_2 event = (l6.h_2) this.third;
                transportScheduler.getClass();
                Logger logger = q6.a_2.f;
                try {
                    // Backends are looked up by the context's name; an unknown name is logged and
                    // reported to callback as IllegalArgumentException without scheduling
                    // anything.
                    m6.f_2 backend = transportScheduler.c.a(backendName);
                    if (backend == null) {
                        String str4 = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(str4);
                        callback.a(new IllegalArgumentException(str4));
                        return;
                    }
                    l6.h_2 decorated = ((j6.b_2) backend).a(event);
                    ((s6.h_2) transportScheduler.e).u(new f6.d_2(transportScheduler, transportContext, decorated, 5));
                    // Success is reported as soon as the decorated event is handed to the
                    // scheduler, not when it finishes; any exception on the way goes to callback
                    // instead.
                    callback.a(null);
                    return;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    callback.a(e);
                    return;
                }
        }
    }

    /**
     * This constructor always selects the default branch. callback is told the outcome.
     */
    public TaskRunnable(q6.a_2 transportScheduler, l6.i_2 transportContext, d2.f_2 callback, l6.h_2 event) {
        this.caseId = 9;
        this.first = transportScheduler;
        this.second = transportContext;
        this.third = event;
        this.callback = callback;
    }
}
