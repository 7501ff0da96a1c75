/*
 * Runs one of two CloudManager jobs chosen by kind. Kind 0 drains the session outbox through
 * UploadQueue. Any other kind clears flushPending and, once the manager has launched, asks
 * analytics to schedule an upload. Exceptions from either job are swallowed, so the executor
 * running this task never sees them.
 */
package app.config;

import app.audio2.UploadQueue;
import app.cloud.CloudManager;

import kotlin.jvm.internal.Intrinsics;

public final class CleanupTask implements Runnable {
    public final int kind;
    public final CloudManager cloud;

    public CleanupTask(CloudManager cloudManager, int i) {
        this.kind = i;
        this.cloud = cloudManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CloudManager cloudManager = this.cloud;
                Intrinsics.checkNotNullParameter(cloudManager, "$cloud");
                try {
                    UploadQueue.drain(cloudManager.session.outbox);
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                CloudManager cloudManager2 = this.cloud;
                // Cleared before the launched check, so the flag never stays set after this run,
                // even when no upload is scheduled.
                cloudManager2.flushPending.set(false);
                if (cloudManager2.launched) {
                    try {
                        cloudManager2.environment.analytics.scheduleUpload(cloudManager2);
                        return;
                    } catch (Exception unused2) {
                        return;
                    }
                }
                return;
        }
    }
}
