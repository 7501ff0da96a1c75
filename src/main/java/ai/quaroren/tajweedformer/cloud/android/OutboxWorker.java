/*
 * A WorkManager job that drains the upload outbox of the stored client's sharing session. It asks
 * to run again while sharing is allowed and the outbox still has active entries. Without stored
 * config it ends with success.
 */
package ai.quaroren.tajweedformer.cloud.android;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.audio2.SharingManager;
import app.audio2.UploadQueue;

import app.config.ConfigLoader;

import app.zenbenex.ModelClient;

import kotlin.jvm.internal.Intrinsics;

public final class OutboxWorker extends Worker {
    public OutboxWorker(Context context, WorkerParameters params) {
        super(context, params);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(params, "params");
    }

    @Override // androidx.work.Worker
    public final ListenableWorker.Result doWork() {
        ConfigLoader configLoader = ConfigLoader.INSTANCE;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        ModelClient zenbenexModel = configLoader.loadStoredConfig(applicationContext);
        if (zenbenexModel == null) {
            return ListenableWorker.Result.success();
        }
        SharingManager sharingManager = zenbenexModel.runtime.session;
        // The outbox is drained first, so the check below sees only what is left after this pass.
        UploadQueue.drain(sharingManager.outbox);
        // If sharing is not allowed, leftover entries do not trigger a retry, so the job stops
        // instead of repeating uploads that cannot go out.
        return sharingManager.canShare() && sharingManager.outbox.hasActive() ? new ListenableWorker.Result.Retry() : ListenableWorker.Result.success();
    }
}
