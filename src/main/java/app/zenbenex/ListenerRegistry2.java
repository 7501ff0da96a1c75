/*
 * Process-wide registry of DownloadObserver listeners in one static list, with a helper that
 * passes each listener in turn to a callback.
 */
package app.zenbenex;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenerRegistry2 {
    public static final CopyOnWriteArrayList<DownloadObserver> listeners = new CopyOnWriteArrayList<>();

    // Failures of a single listener are ignored so the others still run.
    public static void forEachListener(Function1 onSuccess) {
        // The copy-on-write list iterates over a snapshot, so listeners added or removed during
        // the loop do not affect it. The catch covers Throwable, so Errors are skipped too.
        for (DownloadObserver listener : (CopyOnWriteArrayList<DownloadObserver>) listeners) {
            try {
                Intrinsics.checkNotNull(listener);
                onSuccess.invoke(listener);
            } catch (Throwable e) {
            }
        }
    }
}
