/*
 * Implements one callback whose behaviour is picked by mode, both behaviours driven by the
 * SharingManager passed in. Mode 0 handles the user's answer to a share prompt: the first choice
 * records a yes and grants consent, and the next two defer with not-now. Any other mode reports
 * whether the loaded remote config enables shareFlac.
 */
package app.zenbenex;

import app.audio2.Decision;
import app.audio2.Event;
import app.audio2.LocalizedStrings;
import app.audio2.ShareChoice;
import app.audio2.SharingManager;

import app.cloud.CloudSettings;
import app.cloud.CounterUpdater;
import app.cloud.DailyStore;
import app.cloud.RemoteConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ExitHandler extends Lambda implements Function1 {
    public final int mode;

    public final SharingManager sharing;

    public ExitHandler(SharingManager param1SharingManager, int param1Int) {
        super(1);
        this.mode = param1Int;
        this.sharing = param1SharingManager;
    }

    @Override
    public final Object invoke(Object param1Object) {
        switch (mode) {
            // The argument must be a Number or the cast throws ClassCastException; its value is
            // otherwise not used.
            default:
                ((Number) param1Object).intValue();

                RemoteConfig remoteConfig = sharing.cloud.configStore.load();

                // The result stays false when the config or its settings are missing, or when
                // shareFlac is unset.
                boolean flag = false;
                if (remoteConfig != null) {
                    CloudSettings cloudSettings = remoteConfig.settings;
                    if (cloudSettings != null && cloudSettings.shareFlac) {
                        flag = true;
                    }
                }
                return flag;
            case 0:
                ShareChoice shareChoice = (ShareChoice) param1Object;
                Intrinsics.checkNotNullParameter(shareChoice, "exit");
                SharingManager manager = sharing;
                Intrinsics.checkNotNullParameter(manager, "sharing");
                int ordinal = shareChoice.ordinal();
                // Ordinal 0 accepts, ordinals 1 and 2 defer, and any higher ordinal falls through
                // and does nothing.
                if (ordinal != 0) {
                    if (ordinal == 1 || ordinal == 2) {
                        manager.answerNotNow();
                    }
                } else {
                    manager.closeOpenPrompt();
                    // The yes answer goes through applyEvent, and the returned Decision picks the
                    // rest of this branch.
                    Decision decision = manager.applyEvent(new Event("answer", null, null, null, "yes", null, 46));
                    manager.currentPrompt = null;
                    // When the decision reports that the card has no yes, answerOpen runs instead
                    // of granting consent, bumping the counter or scheduling the upload.
                    if (Intrinsics.areEqual(decision.why, "card_has_no_yes")) {
                        manager.answerOpen();
                    } else {
                        LocalizedStrings localizedStrings = manager.currentCopy();
                        // Consent is recorded with the current copy's consent version and its
                        // lazily computed descriptor string.
                        manager.store.grant(localizedStrings.consentVersion, (String) localizedStrings.lazyDescriptor.getValue());
                        DailyStore dailyStore = manager.cloud.telemetryQueue;
                        // An accepted share bumps the daily counter and then schedules the outbox upload.
                        dailyStore.withPage(new CounterUpdater(true, dailyStore));
                        manager.settings.analytics.scheduleSessionUpload(manager.cloud);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
