/*
 * Routes a single Function1 call to one of several receivers, with kind choosing the cast and the
 * action. CoreEngine builds kind 1 as a lease listener that hands a CoreSession to
 * ModelInstaller.roots. Kind 2 caches one Resolution per library string. Kind 3 reads the current
 * bitrate. Kind 4 builds a consent row. Kind 5 snapshots the receiver's map values under its lock.
 * Kinds 6 and above forward a Throwable to a JobNode.
 */
package ai.quaroren.tajweedformer.core;

import app.audio2.SharingManager;
import app.audio2.BitrateController;
import app.audio2.ConsentStore;
import app.audio2.RecordingSession;
import app.audio2.SessionFiles;
import app.cloud.SessionStart;
import app.zenbenex.ModelClient;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import kotlinx.coroutines.JobNode;

/**
 * One callable that branches on kind. this.receiver is the bound receiver, and each kind casts it to a
 * different type. Kinds 0 and 1 behave the same.
 */
public final class CoreCallback2 extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
    /**
     * Picks the branch in invoke; it must match the type bound as receiver, or the casts fail with
     * ClassCastException.
     */
    public final int kind;

    public CoreCallback2(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object opt) {
        switch (kind) {
            case 0: {
                CoreSession p0 = (CoreSession) opt;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(p0, "p0");
                ((ModelInstaller) this.receiver).roots(p0);
                return kotlin.Unit.INSTANCE;
            }

            case 1: {
                CoreSession p0 = (CoreSession) opt;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(p0, "p0");
                ((ModelInstaller) this.receiver).roots(p0);
                return kotlin.Unit.INSTANCE;
            }

            // Works like getOrPut: the first lookup avoids calling the handler, and putIfAbsent
            // makes the first stored value win when two threads race, so each caller gets the same
            // Resolution back.
            case 2: {
                String library = (String) opt;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(library, "p0");
                ModelClient modelClient = (ModelClient) this.receiver;
                ConcurrentHashMap pending = modelClient.pending;
                Object resolution = pending.get(library);
                if (resolution == null) {
                    Resolution resolved;
                    try {
                        // A handler exception is stored as a Resolution with a null first value
                        // and the class name, for example "dispatch library: IOException", so a
                        // failure is also cached and not retried.
                        resolved = (Resolution) modelClient.config.shareHandler.invoke(library);
                    } catch (Exception e) {
                        resolved = new Resolution(null, "dispatch library: " + e.getClass().getSimpleName());
                    }
                    resolution = pending.putIfAbsent(library, resolved);
                    if (resolution == null) {
                        resolution = resolved;
                    }
                }
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resolution, "getOrPut(...)");
                return (Resolution) resolution;
            }

            case 3: {
                ((Number) opt).intValue();
                // The integer argument is unused; the bitrate is read while holding the
                // controller's monitor so its index is not read mid-update.
                RecordingSession recordingSession = (RecordingSession) this.receiver;
                BitrateController bitrateController = recordingSession.queue.bitrateController;
                int bitrate;
                synchronized (bitrateController) {
                    bitrate = BitrateController.BITRATES[bitrateController.index];
                }
                // Every call appends the bitrate to pending, and the whole list is rewritten to
                // the capture file when warmupSamples is non-negative.
                recordingSession.pending.add(Integer.valueOf(bitrate));
                int lookahead = recordingSession.warmupSamples;
                if (lookahead >= 0) {
                    // Write failures are dropped, so the bitrate is still returned.
                    try {
                        SessionFiles.writeCapture(recordingSession.dir, lookahead, recordingSession.pending, recordingSession.recorderCaptureMaxSegments, null);
                    } catch (Exception ignored) {
                    }
                }
                return bitrate;
            }

            case 4: {
                SessionStart sessionStart = (SessionStart) opt;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sessionStart, "p0");
                SharingManager apiState = (SharingManager) this.receiver;
                ConsentStore consentStore = apiState.store;
                String consentVersion = consentStore.consentVersion;
                // The text hash is sent only for versions starting with "custom-"; for example
                // "custom-2" carries the hash while "v3" or null gives a null third value.
                String consentTextSha256 =
                        (consentVersion == null || !kotlin.text.StringsKt.startsWith(consentVersion, "custom-", false)) ? null
                                : consentStore.consentTextSha256;
                String[] values;
                try {
                    values = new String[4];
                    values[0] = apiState.contributors.getContributorId();
                    values[1] = consentVersion;
                    values[2] = consentTextSha256;
                } catch (Exception ex) {
                    return new Object();
                }
                values[3] = sessionStart.revision;
                // The list holds, in order, contributor id, consent version, text hash and the
                // session revision.
                return kotlin.collections.CollectionsKt.listOf(values);
            }

            case 5: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Set) opt, "p0");
                k4.g_2 owner = (k4.g_2) this.receiver;
                ReentrantLock reentrantLock = owner.d;
                reentrantLock.lock();
                Iterable observers;
                // The values are copied to a list while d is held, so the iteration below runs
                // with the lock released.
                try {
                    observers = kotlin.collections.CollectionsKt.toList((Iterable) owner.c.values());
                } finally {
                    reentrantLock.unlock();
                }
                Iterator iterator = observers.iterator();
                if (iterator.hasNext()) {
                    ((k4.m_2) iterator.next()).getClass();
                    throw null;
                }
                return kotlin.Unit.INSTANCE;
            }

            default: {
                // Any kind outside 0 to 5 lands here and expects a Throwable, possibly null.
                Throwable th = (Throwable) opt;
                ((JobNode) this.receiver).invoke(th);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
