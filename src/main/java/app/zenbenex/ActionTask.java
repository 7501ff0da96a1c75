/*
 * Runs one of three deferred actions, chosen by mode, against a target object that is cast to the
 * type that branch needs: applying a sharing-consent switch from a SettingsView, pushing a flag
 * into an o_2 holder, or closing a RecordingSession. The boolean stored at construction is the new
 * switch state, the new flag value, or whether the recording completed. Each branch casts target
 * to its own type, so mode and target must agree or the cast throws ClassCastException.
 */
package app.zenbenex;

import app.audio2.AudioSource;
import app.audio2.Event;
import app.audio2.ConsentResult;
import app.audio2.ConsentStore;
import app.audio2.LocalizedStrings;
import app.audio2.RecordingSession;
import app.audio2.SessionFiles;
import app.audio2.SharingManager;
import app.audio2.UploadQueue;
import ai.quaroren.tajweedformer.core.FailoverEvent;
import e2.o_2;
import c2.c0_2;
import c2.f0;
import c2.t_2;
import y1.s;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.io.File;

public final class ActionTask implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean enabled;


    /**
     * Parameters are stored as target, flag and mode, in that order, whatever their names.
     */
    public ActionTask(Object handler, boolean target, int operation) {
        this.mode = operation;
        this.target = handler;
        this.enabled = target;
    }

    @Override
    public final void run() {
        // Modes 0 and 1 pick the first two branches; any other value falls through to the
        // recording branch.
        switch (this.mode) {
            case 0: {
                SettingsView settingsView = (SettingsView) this.target;
                boolean enabled = this.enabled;
                SharingManager sharingManager = settingsView.preferences;
                // The copy is taken before the event is applied and the current item dismissed, so
                // the consent version and descriptor used below come from the strings as they were
                // before this change.
                LocalizedStrings parsedConfig = sharingManager.currentCopy();
                sharingManager.applyEvent(new Event("setting", null, null, null, null, enabled, 30));
                sharingManager.dismissCurrent();
                ConsentStore consentStore = sharingManager.store;
                String consentVersion = parsedConfig.consentVersion;
                String debugString = (String) parsedConfig.lazyDescriptor.getValue();
                // Every consent decision is made under the store's lock, so the grant state,
                // timestamp and change counter are read and written together.
                synchronized (consentStore) {
                    Intrinsics.checkNotNullParameter(consentVersion, "consentVersionNow");
                    // Switching on when already granted only re-saves. Switching on otherwise
                    // records a grant with the current version and descriptor. Switching off marks
                    // the consent FINAL.
                    if (enabled && consentStore.consent == ConsentResult.GRANTED) {
                        consentStore.trySave();
                    } else if (enabled) {
                        consentStore.grant(consentVersion, debugString);
                    } else {
                        consentStore.consent = ConsentResult.FINAL;
                        // The clock value is divided by 1000 with integer division, so a clock
                        // reading of 12,345 gives decidedAt 12.
                        consentStore.decidedAt = ((Number) consentStore.clock.invoke()).longValue() / 1000;
                        consentStore.changes++;
                        consentStore.trySave();
                    }
                }
                // Turning sharing off queues an outbox job wrapping sharing action 10, then
                // retries a save that failed earlier. Turning it on schedules a session upload to
                // the cloud target.
                if (!enabled) {
                    UploadQueue uploadQueue = sharingManager.outbox;
                    app.audio2.ActionTask sharingAction = new app.audio2.ActionTask(sharingManager, 10);
                    uploadQueue.getClass();
                    uploadQueue.runSuspended(new FailoverEvent(11, sharingAction, uploadQueue));
                    ConsentStore lockStore = sharingManager.store;
                    synchronized (lockStore) {
                        if (lockStore.saveFailed) {
                            lockStore.trySave();
                        }
                    }
                } else {
                    sharingManager.settings.analytics.scheduleSessionUpload(sharingManager.cloud);
                }
                return;
            }
            case 1: {
                o_2 stateHolder = (o_2) this.target;
                boolean enabled = this.enabled;
                c0_2 playerControlView = stateHolder.b;
                int sdkVersion = s.a;
                f0 playerAsConfig = playerControlView.a;
                // U is written and a t_2 posted through m.e with 23 only when the value differs,
                // so repeated runs with the same flag post nothing.
                if (playerAsConfig.U != enabled) {
                    playerAsConfig.U = enabled;
                    t_2 playerEvent = new t_2(2, enabled);
                    playerAsConfig.m.e(23, playerEvent);
                }
                return;
            }
            default: {
                RecordingSession recordingSession = (RecordingSession) this.target;
                boolean enabled = this.enabled;
                // To be kept, a recording needs a stream, a session that is not stopped,
                // shouldRetain returning true and a positive duration. It must then also be
                // completed, or last at least 2.0, or have a chunk index above 0. For example, an
                // incomplete recording of 1.5 with chunk index 0 is released.
                AudioSource audioSource = recordingSession.stream;
                // Writes the end marker for a recording worth keeping, otherwise releases it.
                if (audioSource != null && !recordingSession.stopped && (Boolean) recordingSession.shouldRetain.invoke()
                        && !(audioSource.getDuration() <= 0.0)
                        && (enabled || audioSource.getDuration() >= 2.0 || recordingSession.lastChunkIndex > 0)) {
                    try {
                        Pair[] entries = new Pair[2];
                        // The value written under durationMs comes from sampleCount().
                        int durationMs = audioSource.sampleCount();
                        File folder = recordingSession.dir;
                        Intrinsics.checkNotNullParameter(folder, "folder");
                        File file = new File(folder, "end.json");
                        entries[0] = new Pair("durationMs", durationMs);
                        entries[1] = new Pair("completed", enabled);
                        // linkedMapOf keeps insertion order, so end.json lists durationMs before
                        // completed. The id leaves activeIds only after the write returns without
                        // throwing.
                        SessionFiles.writeJsonAtomic(file, MapsKt.linkedMapOf(entries));
                        RecordingSession.activeIds.remove(recordingSession.tempId);
                    } catch (Exception e) {
                        // Any exception in the write or the id removal falls back to releasing the
                        // session.
                        recordingSession.release();
                    }
                } else {
                    recordingSession.release();
                }
                // The completion callback runs after both the kept and the released paths.
                recordingSession.queue.completionCallback.invoke();
                return;
            }
        }
    }
}
