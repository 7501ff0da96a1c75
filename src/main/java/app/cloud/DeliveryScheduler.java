package app.cloud;

import android.content.Context;

import ai.quaroren.tajweedformer.cloud.android.DeliveryWorker;
import ai.quaroren.tajweedformer.cloud.android.OutboxWorker;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/** Hands the sending of sealed reports and queued issues to WorkManager, which runs DeliveryWorker. */
public final class DeliveryScheduler {
    public final Context context;

    public DeliveryScheduler(Context context) {
        this.context = context;
    }

    /** After a day's report is sealed. */
    public void scheduleUpload(CloudManager manager) {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(DeliveryWorker.class));
    }

    /** When the sharing outbox holds takes to send (launch, a submitted take): OutboxWorker drains it. */
    public void scheduleSessionUpload(CloudManager manager) {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(OutboxWorker.class));
    }
}
