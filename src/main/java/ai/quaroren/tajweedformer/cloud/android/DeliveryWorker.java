/*
 * A WorkManager job that loads the stored client config and, if one exists, flushes the runtime's
 * queues once. It reports success in both cases, so its own result never reschedules it.
 */
package ai.quaroren.tajweedformer.cloud.android;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.config.ConfigLoader;

import app.zenbenex.ModelClient;

import kotlin.jvm.internal.Intrinsics;

public final class DeliveryWorker extends Worker {
    public DeliveryWorker(Context context, WorkerParameters params) {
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
        // With no stored config there is no runtime to flush, and success stops WorkManager from
        // retrying.
        if (zenbenexModel == null) {
            return ListenableWorker.Result.success();
        }
        zenbenexModel.runtime.flushQueues();
        // Success does not depend on whether the flush actually delivered anything.
        return ListenableWorker.Result.success();
    }
}
