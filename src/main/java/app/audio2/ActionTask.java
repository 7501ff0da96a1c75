/*
 * Wraps one SharingManager action as a no-argument function, with the action chosen by kind when
 * the object is built. invoke dispatches on kind and returns the action's own value, such as a
 * boolean, the contributor id or a millisecond limit, or Unit when the action has no value. Kinds
 * 0 and 4 run the same call, and so do kinds 1 and 9. Each call reads owner fresh, so the function
 * always acts on the manager's current state.
 */
package app.audio2;

import app.cloud.CloudSettings;
import app.cloud.RemoteConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActionTask extends Lambda implements Function0 {
    /**
     * Kinds 0 to 9 have their own case; any other value, negative ones included, falls to the
     * default and resets owner.takes.
     */
    public final int kind;
    public final SharingManager owner;

    public ActionTask(SharingManager owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SharingManager.markShown(owner);
            case 1:
                return owner.canShare();
            case 2:
                return owner.contributors.getContributorId();
            case 3: {
                SharingManager manager = owner;
                // Passes the manager's cloud object to the analytics scheduler for a session
                // upload and returns Unit.
                manager.settings.analytics.scheduleSessionUpload(manager.cloud);
                return Unit.INSTANCE;
            }
            case 4:
                return SharingManager.markShown(owner);
            case 5: {
                SharingManager manager = owner;
                manager.closeOpenPrompt();
                manager.answerOpen();
                return Unit.INSTANCE;
            }
            case 6:
                owner.answerNotNow();
                return Unit.INSTANCE;
            case 7: {
                SharingManager manager = owner;
                // applyEvent runs only when markShown returns true. The result is true only
                // when the decision's action is "sheet".
                return SharingManager.markShown(manager) && Intrinsics.areEqual(manager.applyEvent(new Event(
                        "answer",
                        null,
                        null,
                        null,
                        "open",
                        null,
                        46
                )).action, "sheet");
            }
            case 8: {
                // load can return null, and a loaded config can lack settings. In either case the
                // result is 3000; otherwise it is settings.shareJoinMs as stored.
                RemoteConfig config = owner.cloud.configStore.load();
                CloudSettings settings;
                int limit;
                if (config != null && (settings = config.settings) != null) {
                    limit = settings.shareJoinMs;
                } else {
                    limit = 3000;
                }
                return limit;
            }
            case 9:
                return owner.canShare();
            default:
                owner.takes.reset();
                return Unit.INSTANCE;
        }
    }
}
