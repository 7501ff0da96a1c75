/*
 * Forwards PowerManager thermal status changes to the CloudManager's telemetry queue as a
 * hot-or-not flag, applied as a CounterUpdater through withPage.
 */
package app.config;

import android.os.PowerManager;

import app.cloud.CloudManager;
import app.cloud.CounterUpdater;
import app.cloud.DailyStore;

import kotlin.jvm.internal.Intrinsics;

public final class ThermalListener implements PowerManager.OnThermalStatusChangedListener {
    public final CloudManager cloud;

    public ThermalListener(CloudManager cloudManager) {
        this.cloud = cloudManager;
    }

    @Override // android.os.PowerManager.OnThermalStatusChangedListener
    public final void onThermalStatusChanged(int i) {
        CloudManager cloudManager = this.cloud;
        Intrinsics.checkNotNullParameter(cloudManager, "$cloud");
        // 2 is PowerManager.THERMAL_STATUS_MODERATE, so moderate and every hotter status give
        // true, while none (0) and light (1) give false.
        boolean z = i >= 2;
        DailyStore dailyStore = cloudManager.telemetryQueue;
        // getClass() throws NullPointerException when the queue is null, before any update is
        // queued.
        dailyStore.getClass();
        dailyStore.withPage(new CounterUpdater(dailyStore, z));
    }
}
