/*
 * Tracks activity lifecycle events to keep shared state in ConfigLoader: a weak reference to the
 * resumed activity and a count of started activities. When the count goes from zero to one, it
 * clears the ready flag and, unless that flag was set, queues a TimedTask of kind 0 on the cached
 * ModelClient's executor. When the count falls to zero outside a configuration change, it queues a
 * TimedTask of kind 4. A configuration change sets ready instead, so the next start queues
 * nothing. Each start and stop ends with ConfigLoader.syncHandlerState().
 */
package app.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.zenbenex.ModelClient;
import ai.quaroren.tajweedformer.core.SuspendRunner;
import app.zenbenex.TimedTask;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Single shared instance; NpuDispatchFunction kind 1 registers it on the Application.
     */
    public static final ActivityTracker tracker = new ActivityTracker();

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "a");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "a");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "a");
        // Clears the reference only when it still points at the paused activity, so a newer
        // resumed activity's reference is kept.
        Reference reference = ConfigLoader.lastActivity;
        if ((reference != null ? (Activity) reference.get() : null) == activity) {
            ConfigLoader.lastActivity = null;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "a");
        // A weak reference lets the activity be garbage collected even while it is still held
        // here.
        ConfigLoader.lastActivity = new WeakReference(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "a");
        Intrinsics.checkNotNullParameter(bundle, "b");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        boolean z;
        boolean z2;
        Intrinsics.checkNotNullParameter(activity, "a");
        ConfigLoader configLoader = ConfigLoader.INSTANCE;
        // The zero test and the increment share one lock, so of two concurrent starts only one
        // sees the zero-to-one change.
        synchronized (configLoader) {
            z = ConfigLoader.activeRequests == 0;
            ConfigLoader.activeRequests++;
        }
        if (z) {
            // Reads and clears ready in one step; true means the last stop was a configuration
            // change, so this restart queues no kind-0 task.
            z2 = ConfigLoader.ready;
            ConfigLoader.ready = false;
            if (!z2) {
                ModelClient downloadConfig = ConfigLoader.cachedConfig;
                // Nothing is queued when no client is cached or the cached one is closed.
                if (downloadConfig != null && !downloadConfig.closed) {
                    downloadConfig.executor.execute(new TimedTask(downloadConfig, 0));
                }
            }
        }
        ConfigLoader.syncHandlerState();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        boolean z;
        Intrinsics.checkNotNullParameter(activity, "a");
        ConfigLoader configLoader = ConfigLoader.INSTANCE;
        // The decrement and the test share the lock; "<= 0" also catches a count pushed below zero
        // by an unmatched stop.
        synchronized (configLoader) {
            ConfigLoader.activeRequests--;
            z = ConfigLoader.activeRequests <= 0;
        }
        if (z) {
            synchronized (configLoader) {
                // Resets the count to zero; without this a count of -1 would need two starts
                // before the next zero-to-one change.
                ConfigLoader.activeRequests = 0;
            }
            // The activity is being recreated, so ready is set and the kind-4 stop task is not
            // queued.
            if (activity.isChangingConfigurations()) {
                ConfigLoader.ready = true;
            } else {
                ModelClient downloadConfig = ConfigLoader.cachedConfig;
                if (downloadConfig != null) {
                    app.zenbenex.ModelLoader suspendRunner = downloadConfig.activeSession;
                    if (suspendRunner != null) {
                        // Entering and leaving the session lock waits until any thread that holds
                        // it releases it, before the kind-4 task is queued.
                        synchronized (suspendRunner.lock) {
                        }
                    }
                    if (!downloadConfig.closed) {
                        downloadConfig.executor.execute(new TimedTask(downloadConfig, 4));
                    }
                }
            }
        }
        ConfigLoader.syncHandlerState();
    }
}
