/*
 * Turns a running byte count for one FileEntry into throttled DownloadProgress events. Downloaders
 * add to bytesDone and call notifyProgress. Each accepted report goes first to listener and then
 * to every DownloadObserver in ListenerRegistry2.listeners, with their exceptions swallowed so one
 * failing receiver cannot stop the rest. setStart seeds the counter and the throttle when a
 * download resumes.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CallbackDispatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ProgressTracker {
    public final CallbackDispatch listener;
    public final FileEntry request;
    public final AtomicLong bytesDone = new AtomicLong();
    /**
     * Volatile so callers can compare against it without the lock before calling notifyProgress.
     */
    public volatile long lastNotified = -1;
    /**
     * Highest value sent so far; it keeps reports from going backwards when threads race.
     */
    public long lastReported = -1;

    public ProgressTracker(FileEntry fileEntry, CallbackDispatch callbackDispatch) {
        this.request = fileEntry;
        this.listener = callbackDispatch;
    }

    // Reports at most every 256 KiB unless forced, and never reports a smaller value than before.
    public final synchronized void notifyProgress(long bytes, boolean force) {
        if (force || bytes - this.lastNotified >= 262144) {
            // Example: after 1000000 was reported, a forced 1000000 is sent again, an unforced
            // 1000000 is dropped, and 900000 is dropped even when forced.
            if (bytes < this.lastReported || (bytes == this.lastReported && !force)) {
                return;
            }
            this.lastReported = bytes;
            this.lastNotified = bytes;
            FileEntry fileEntry = this.request;
            DownloadProgress downloadProgress = new DownloadProgress(fileEntry.path, fileEntry.role, bytes, fileEntry.size);
            try {
                this.listener.invoke(downloadProgress);
            } catch (Exception ignored) {
            }
            for (DownloadObserver callback : (CopyOnWriteArrayList<DownloadObserver>) ListenerRegistry2.listeners) {
                try {
                    callback.onStop(downloadProgress);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public final void setStart(long start) {
        this.bytesDone.set(start);
        synchronized (this) {
            // Only the first call seeds the throttle, so the first 256 KiB step is measured from
            // the resume point rather than from zero.
            if (this.lastNotified < 0) {
                this.lastNotified = start;
            }
        }
    }
}
