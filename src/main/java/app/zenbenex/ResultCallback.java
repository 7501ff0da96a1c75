/*
 * Routes results from core sessions, token refreshes, errors and state changes back into one
 * ModelClient and its runtime services. invoke casts its argument per kind, so each instance must
 * be given the type its kind expects. Kinds 2 and 7 may schedule a TimedTask on the client's
 * executor; they skip it when the client is closed and drop it when the executor rejects it. Kind
 * 4 opens a new recited record under the feed cache's lock, and kind 5 releases the client's
 * active session.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.BranchLambda;
import ai.quaroren.tajweedformer.core.CoreSession;
import ai.quaroren.tajweedformer.core.ProbeException;
import ai.quaroren.tajweedformer.core.PromotionInfo;
import app.cloud.AttestationManager;
import app.cloud.DailyStore;
import app.cloud.ErrorCause;
import app.cloud.RecitedFeedCache;
import app.cloud.TakeRecord;
import app.cloud.TokenInfo;
import app.config.DiagnosticFunction;
import app.filepicker.AppServices;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

/**
 * Function1 whose kind picks a callback on the owning ModelClient; most kinds swallow
 * exceptions so a failing side effect never reaches the caller.
 */
public final class ResultCallback extends Lambda implements Function1 {
    public final int kind;
    public final ModelClient owner;

    public ResultCallback(ModelClient downloadConfig, int kind) {
        super(1);
        this.kind = kind;
        this.owner = downloadConfig;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                PromotionInfo promotionInfo = (PromotionInfo) obj;
                Intrinsics.checkNotNullParameter(promotionInfo, "p");
                try {
                    this.owner.runtime.telemetryQueue.enqueue(promotionInfo);
                } catch (Exception unused) {
                }
                return Unit.INSTANCE;
            case 1:
                TokenInfo tokenInfo = (TokenInfo) obj;
                Intrinsics.checkNotNullParameter(tokenInfo, "t");
                // A missing attestation manager makes the token update a no-op.
                AttestationManager attestationManager = this.owner.runtime.signedClient;
                if (attestationManager != null) {
                    synchronized (attestationManager) {
                        File file = attestationManager.file;
                        // The in-memory token is replaced before the file write, so it changes
                        // even when writing fails.
                        attestationManager.token = tokenInfo;
                        try {
                            // Parent directories are created first so writeText can create the
                            // file inside a new folder.
                            File parentFile = file.getParentFile();
                            if (parentFile != null) {
                                parentFile.mkdirs();
                            }
                            FilesKt.writeText(file, tokenInfo.token, kotlin.text.Charsets.UTF_8);
                        } catch (Exception unused) {
                        }
                        try {
                            // The refresh callback runs after the write attempt and still inside
                            // the manager's monitor, and its failures are swallowed.
                            attestationManager.onTokenRefreshed.invoke();
                        } catch (Exception unused) {
                        }
                    }
                }
                return Unit.INSTANCE;
            case 2:
                // Accepts null, unlike the other kinds, and a null value also schedules TimedTask
                // kind 5.
                String str = (String) obj;
                DailyStore dailyStore = this.owner.runtime.telemetryQueue;
                dailyStore.getClass();
                dailyStore.withPage(new BranchLambda(14, dailyStore, str));
                if (str == null) {
                    ModelClient downloadConfig = this.owner;
                    if (!downloadConfig.closed) {
                        try {
                            downloadConfig.executor.execute(new TimedTask(downloadConfig, 5));
                        } catch (RejectedExecutionException unused) {
                        }
                    }
                }
                return Unit.INSTANCE;
            case 3:
                ErrorCause errorCause = (ErrorCause) obj;
                Intrinsics.checkNotNullParameter(errorCause, "cause");
                try {
                    this.owner.runtime.recordError(errorCause);
                } catch (Exception unused) {
                }
                return Unit.INSTANCE;
            case 4:
                Session session = (Session) obj;
                Intrinsics.checkNotNullParameter(session, "s");
                RecitedFeedCache recitedFeedCache = this.owner.dispatchService;
                recitedFeedCache.getClass();
                // Pending reports are flushed before the cache lock is taken.
                recitedFeedCache.flushPendingRecitedReports();
                synchronized (recitedFeedCache.lock) {
                    // With reporting off, all open and pending state is cleared, the store file is
                    // deleted, and no record is opened.
                    if (!((Boolean) recitedFeedCache.reportEnabled.invoke()).booleanValue()) {
                        recitedFeedCache.openRecited = null;
                        recitedFeedCache.pendingRecitedReports.clear();
                        recitedFeedCache.openRecitedId = null;
                        recitedFeedCache.storeFile.delete();
                    } else {
                        // Ids increase by one per opened record; e.g. nextRecitedId 7 opens record
                        // 7 and leaves 8.
                        long id = recitedFeedCache.nextRecitedId;
                        recitedFeedCache.nextRecitedId = 1 + id;
                        // The clock's milliseconds divided by 86400000 give a whole day count,
                        // e.g. 172800000 becomes 2.
                        recitedFeedCache.openRecited = new TakeRecord(id, ((Number) recitedFeedCache.clock.invoke()).longValue() / 86400000, null, 1020);
                        recitedFeedCache.setActiveSession(session);
                        recitedFeedCache.setOpenInProgress(true);
                        recitedFeedCache.openRecitedId = null;
                        // Saved before the core session is consulted, so a failure below does not
                        // undo the save.
                        recitedFeedCache.saveToStore();
                        CoreSession coreSession = ((Boolean) recitedFeedCache.feedEnabled.invoke()).booleanValue() && recitedFeedCache.getSessionReady() ? (CoreSession) recitedFeedCache.coreProvider.invoke() : null;
                        try {
                            // openRecitedId stays null unless a core session exists and reports no
                            // begin for this id; any exception also leaves it null.
                            if (coreSession != null && !coreSession.hasRecitedBegin(id)) {
                                recitedFeedCache.openRecitedId = Long.valueOf(id);
                            }
                        } catch (Exception unused) {
                        }
                    }
                }
                return Unit.INSTANCE;
            case 5:
                ModelLoader modelLoader = (ModelLoader) obj;
                Intrinsics.checkNotNullParameter(modelLoader, "m");
                // Compared by identity, so only the loader that is currently active is cleared; a
                // stale loader finishing later leaves a newer one in place.
                if (this.owner.activeSession == modelLoader) {
                    this.owner.activeSession = null;
                }
                // Download state is cleared only when the removal marker file exists.
                if (this.owner.removalOwedMarker().exists()) {
                    this.owner.clearDownloadState();
                }
                return Unit.INSTANCE;
            case 6:
                ProbeException probeException = (ProbeException) obj;
                Intrinsics.checkNotNullParameter(probeException, "f");
                ZenbenexError zenbenexError = probeException.cause;
                try {
                    // Both the description and the recording sit inside the try, so a failure in
                    // either is ignored.
                    this.owner.runtime.recordError(errors.ErrorDetails.describe(zenbenexError));
                } catch (Exception unused) {
                }
                return Unit.INSTANCE;
            default:
                Boolean bool = (Boolean) obj;
                // A true value schedules TimedTask kind 1; the state listener below receives the
                // value whether it is true or false.
                if (bool.booleanValue()) {
                    ModelClient config = this.owner;
                    if (!config.closed) {
                        try {
                            config.executor.execute(new TimedTask(config, 1));
                        } catch (RejectedExecutionException unused) {
                        }
                    }
                }
                try {
                    DiagnosticFunction sessionHandle = this.owner.onStateChange;
                    if (sessionHandle != null) {
                        sessionHandle.invoke(bool);
                    }
                } catch (Exception unused) {
                }
                return Unit.INSTANCE;
        }
    }
}
