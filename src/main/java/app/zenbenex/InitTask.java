/*
 * Runs one of two setup jobs when called from an executor, chosen by the variant passed last to
 * the constructor. Variant 0 asks the core engine to prepare acceleration for the planned chip and
 * board, returns that call's string, and may start one dispatch on the model's executor. Every
 * other variant returns an o9.x_2 built from the messaging, app, event and context objects plus a
 * process-wide o9.w_2 that is created at most once while it stays reachable. The five fields are
 * untyped, so each variant casts them, and a caller that passes other types gets a
 * ClassCastException.
 */
package app.zenbenex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import ai.quaroren.tajweedformer.core.CoreCallback;
import ai.quaroren.tajweedformer.core.CoreConfig;
import ai.quaroren.tajweedformer.core.CoreEngine;
import ai.quaroren.tajweedformer.core.MediaShareApiHandler;
import app.codec.ActionTask;
import kotlin.jvm.internal.Intrinsics;
import unnamed.Helpers;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InitTask implements Callable {
    /**
     * 0 selects the engine path; any other value selects the messaging path.
     */
    public final int variant;
    public final Object owner;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object fallback;

    public InitTask(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.variant = i;
        this.owner = obj;
        this.primary = obj2;
        this.secondary = obj3;
        this.tertiary = obj4;
        this.fallback = obj5;
    }

    @Override
    public final Object call() {
        switch (this.variant) {
            case 0: {
                CoreCallback client = (CoreCallback) owner;
                CoreConfig plan = (CoreConfig) this.primary;
                AtomicBoolean initFinished = (AtomicBoolean) this.secondary;
                AtomicBoolean infer = (AtomicBoolean) this.tertiary;
                Model self = (Model) this.fallback;
                Intrinsics.checkNotNullParameter(plan, "$plan");
                // The first argument joins a fixed prefix with the plan's chip value, so a soc of
                // s1 gives npu:s1.
                String cFormat = ((CoreEngine) client).prepareAccel(Helpers.concat("npu:", plan.soc), plan.board);
                // Initialization must have finished, and compareAndSet lets only the first caller
                // that finds the infer flag false set it and submit, so concurrent calls start at
                // most one DispatchRunnable.
                if (initFinished.get() && infer.compareAndSet(false, true)) {
                    try {
                        self.executor.execute(new DispatchRunnable(client, 0));
                    } catch (RejectedExecutionException e) {
                        // Ignored when the executor rejects the task.
                    }
                }
                return cFormat;
            }
            default: {
                Context context = (Context) owner;
                ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) this.primary;
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.secondary;
                o9.o_2 firebaseApp = (o9.o_2) this.tertiary;
                EventBuilder firebaseInstanceId = (EventBuilder) this.fallback;
                o9.w_2 iDHandler;
                // One shared store per process, kept through a weak reference.
                synchronized (o9.w_2.class) {
                    Reference weakReference = o9.w_2.b;
                    iDHandler = weakReference != null ? (o9.w_2) weakReference.get() : null;
                    // Null means no instance exists yet or the old one was collected, so a fresh
                    // one is built.
                    if (iDHandler == null) {
                        // Mode 0 opens the preferences privately to this app.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
                        iDHandler = new o9.w_2();
                        synchronized (iDHandler) {
                            iDHandler.a = MediaShareApiHandler.createQueue(sharedPreferences, executor);
                        }
                        o9.w_2.b = new WeakReference<>(iDHandler);
                    }
                }
                return new o9.x_2(firebaseMessaging, firebaseApp, iDHandler, firebaseInstanceId, context, executor);
            }
        }
    }
}
