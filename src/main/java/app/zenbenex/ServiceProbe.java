/*
 * Performs one of many deferred actions or lookups against a ModelClient, selected by the probeId
 * fixed at construction. Results come back as Object, so each caller must know the type its id
 * yields. Several ids read the remote config from owner.runtime.configStore. Others use the lease
 * client, the attestation manager, the cache directory, or the saved download state file. Any
 * throwable raised inside is rethrown unchanged, so checked exceptions can escape invoke
 * undeclared.
 */
package app.zenbenex;

import app.cloud.AttestationManager;
import app.cloud.CloudSettings;
import app.cloud.RecitedFeedCache;
import app.cloud.RemoteConfig;
import util.Helpers;
import java.io.File;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

// Deferred actions on a ModelClient; probeId selects which one b() runs.
public final class ServiceProbe extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final ModelClient owner;
    public final int probeId;

    public ServiceProbe(ModelClient owner, int probeId) {
        super(0);
        this.probeId = probeId;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        try {
        switch (this.probeId) {
            default: {
                // Although listed first, default matches only ids outside 0 to 16. It returns the
                // staging done value.
                return this.owner.staging.done;
            }
            case 0: {
                // Returns Unit and discards the result, whereas id 8 calls the same method and
                // returns its result.
                this.owner.clearDownloadState();
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                ai.quaroren.tajweedformer.core.LeaseStore leaseStore = new ai.quaroren.tajweedformer.core.LeaseStore(new File(new File(this.owner.config.appConfig.cacheDir, "core"), "accel.json"));
                try {
                    // Pruning failures are ignored; the store is still returned, built over
                    // cacheDir/core/accel.json.
                    leaseStore.pruneWaiting();
                }
                catch (Exception exception) {
                }
                return leaseStore;
            }
            case 2: {
                RemoteConfig remoteConfig = this.owner.runtime.configStore.load();
                CloudSettings cloudSettings = remoteConfig == null ? null : remoteConfig.settings;
                // Returns null when no config is loaded or it has no settings.
                return cloudSettings == null ? null : cloudSettings.accelMinSpeedup;
            }
            case 3: {
                ModelClient downloadConfig = this.owner;
                // Allowed unless the current lease says otherwise.
                boolean allowed = true;
                try {
                    ai.quaroren.tajweedformer.core.LeaseClient leaseClient = downloadConfig.coreEngine;
                    if (leaseClient != null) {
                        ai.quaroren.tajweedformer.core.CoreSession coreSession = leaseClient.currentSession();
                        if (coreSession != null) {
                            // Any exception from currentSession or isAccelAllowed leaves allowed
                            // at true. The result is false only when a live session explicitly
                            // says so.
                            allowed = coreSession.isAccelAllowed();
                        }
                    }
                }
                catch (Exception exception) {
                }
                return allowed;
            }
            case 4: {
                Map map;
                try {
                    ModelClient downloadConfig = this.owner;
                    AtomicReference atomicReference = ModelClient.activeClient;
                    Serializable serializable = Helpers.parseJson(kotlin.io.FilesKt.readText(downloadConfig.downloadStateFile(), kotlin.text.Charsets.UTF_8));
                    map = serializable instanceof Map ? (Map) serializable : null;
                }
                catch (Exception exception) {
                    // A missing or unreadable file, bad JSON, or JSON that is not an object all
                    // end with DONE and no model opened.
                    map = null;
                }
                // Checked after the file read, so a client closed meanwhile opens nothing.
                if (this.owner.closed) return RetryOutcome.DONE;
                if (map == null) return RetryOutcome.DONE;
                ModelClient downloadConfig = this.owner;
                Object version = map.get("version");
                // A version that is absent or not a string is passed on as null.
                EventBuilder build = downloadConfig.resolveBuild(version instanceof String ? (String) version : null, true);
                b.DownloadManager manager = this.owner.createManifestStore(build);
                this.owner.verifyAccess(manager);
                // The progress callback ignores its values. The last argument is true only when
                // the owner has no active session.
                this.owner.openModel(manager, build, (done, total) -> kotlin.Unit.INSTANCE, false, this.owner.activeSession == null);
                return RetryOutcome.DONE;
            }
            case 5: {
                AttestationManager attestationManager = this.owner.runtime.signedClient;
                if (attestationManager != null) {
                    String token = attestationManager.getToken(false).token;
                    if (token != null) return token;
                }
                // A missing attestation manager and a null token both end here, so callers get
                // either a non-null token or InvalidKeyError.
                throw new InvalidKeyError();
            }
            case 6: {
                AttestationManager attestationManager = this.owner.runtime.signedClient;
                if (attestationManager != null) {
                    attestationManager.clearToken();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                RemoteConfig remoteConfig = this.owner.runtime.configStore.load();
                CloudSettings cloudSettings = remoteConfig == null ? null : remoteConfig.settings;
                return cloudSettings == null ? null : cloudSettings.projectNumber;
            }
            case 8: {
                return this.owner.clearDownloadState();
            }
            case 9: {
                // Passes the cacheDir/core/vault directory to diagnosticFallback. If it returns
                // anything other than a CipherEngine, the cast throws ClassCastException.
                ai.quaroren.tajweedformer.core.CipherEngine cipherEngine = (ai.quaroren.tajweedformer.core.CipherEngine) this.owner.config.diagnosticFallback.invoke(new File(this.owner.config.appConfig.cacheDir, "core/vault"));
                return new VerdictCache(cipherEngine);
            }
            case 10: {
                return this.owner.config.fallbackContextFactory;
            }
            case 11: {
                return this.owner.runtime.inferenceContext();
            }
            case 12: {
                // Bumps the owner's sequence counter and returns Unit.
                this.owner.sequence.incrementAndGet();
                return kotlin.Unit.INSTANCE;
            }
            case 13: {
                return this.owner.runtime.telemetryQueue.active;
            }
            case 14: {
                RemoteConfig remoteConfig = this.owner.runtime.configStore.load();
                CloudSettings cloudSettings = remoteConfig == null ? null : remoteConfig.settings;
                boolean off = false;
                // A feature counts as on unless settings exist and explicitly disable it. For
                // example, with no config the result is true; with recited false it is false. Case
                // 15 applies the same rule to recitedTwins.
                if (cloudSettings != null && !cloudSettings.recited) off = true;
                return !off;
            }
            case 15: {
                RemoteConfig remoteConfig = this.owner.runtime.configStore.load();
                CloudSettings cloudSettings = remoteConfig == null ? null : remoteConfig.settings;
                boolean off = false;
                if (cloudSettings != null && !cloudSettings.recitedTwins) off = true;
                return !off;
            }
            // Case 16 is empty and falls out of the switch. Every other case returns or throws, so
            // only id 16 reaches the session lookup below.
            case 16: 
        }
        ai.quaroren.tajweedformer.core.LeaseClient leaseClient = this.owner.coreEngine;
        ai.quaroren.tajweedformer.core.CoreSession coreSession = leaseClient == null ? null : leaseClient.currentSession();
        if (coreSession == null) return null;
        RecitedFeedCache recitedFeedCache = this.owner.runtime.cacheStore;
        if (recitedFeedCache == null) return null;
        // The live session is returned only when a session, the feed cache and an enabled feed are
        // all present; otherwise the result is null.
        if (!recitedFeedCache.feedEnabled.invoke()) return null;
        return coreSession;
        } catch (Throwable t) {
            // Rethrows the original throwable with its type intact rather than wrapping it.
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is unchecked and erased, so t is thrown as-is. The RuntimeException return
     * type only lets the caller write "throw" and never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
