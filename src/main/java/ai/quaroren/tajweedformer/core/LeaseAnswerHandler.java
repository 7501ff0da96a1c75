/*
 * Handles the HTTP answer to a lease request. It parses the JSON, requires a Base64url lease and
 * an https base, fetches bytes for that base through the store's callInfo, and reads the iat, exp
 * and refresh_after numbers. Under the client's directory lock it checks that the directory count
 * still equals requestedAt. It then either skips a newer lease the engine already holds or accepts
 * the new lease into the session, pushes an optional piece, writes an install certificate and
 * stores the lease record. Each Throwable leaves through rethrow unchanged.
 */
package ai.quaroren.tajweedformer.core;

import app.cloud.HttpResponse;
import app.cloud.HostRules;
import app.cloud.ReportCodec;
import app.cloud.WrappedException;
import app.zenbenex.media.DownloadCoordinator;
import app.util.AppUtils;

import java.util.Map;

/** Folds a signed lease answer into the engine and the stored lease. */
public final class LeaseAnswerHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final LeaseClient core;
    public final CoreSession session;
    public final MediaShareApiHandler store;
    /**
     * Must equal the registry's count for the state directory when the answer is applied; any
     * change since the request makes the answer fail with code -9.
     */
    public final long requestedAt;

    public LeaseAnswerHandler(
            LeaseClient core, CoreSession session, MediaShareApiHandler store, long requestedAt) {
        super(1);
        this.core = core;
        this.session = session;
        this.store = store;
        this.requestedAt = requestedAt;
    }

    @Override
    public final Object invoke(Object response) {
        try {
            HttpResponse res = (HttpResponse) response;
            Map answer = res.json();
            if (answer == null) {
                // throwModelKeyError is expected to throw; the throw null that follows only runs,
                // as a NullPointerException, if it returns.
                LeaseClient.throwModelKeyError("the answer is not JSON");
                throw null;
            }
            Object leaseField = answer.get("lease");
            String token = leaseField instanceof String ? (String) leaseField : null;
            byte[] lease = null;
            // A missing field, a non-string value and an undecodable token all end in the same "no
            // lease" error.
            if (token != null) {
                try {
                    lease = ReportCodec.base64UrlDecode(token);
                } catch (Exception ignored) {
                    lease = null;
                }
            }
            if (lease == null) {
                LeaseClient.throwModelKeyError("the answer carries no lease");
                throw null;
            }
            Object baseField = answer.get("base");
            String baseText = baseField instanceof String ? (String) baseField : null;
            // The base is kept only if HostRules parses it as an https URL; anything else,
            // including absence, is rejected.
            String base = baseText != null && HostRules.parseHttpsUrl(baseText) != null ? baseText : null;
            if (base == null) {
                LeaseClient.throwModelKeyError("the lease answer names no valid folder for the build");
                throw null;
            }
            // The bytes returned for this base are passed to acceptLease together with the lease.
            byte[] rsabCluster = (byte[]) ((kotlin.jvm.functions.Function1) store.callInfo).invoke(base);
            Object issuedObject = answer.get("iat");
            // JSON numbers arrive as Double and are truncated to long, so 12.9 becomes 12; a
            // missing or non-Double value becomes 0.
            Double issuedDouble = issuedObject instanceof Double ? (Double) issuedObject : null;
            long issued = issuedDouble != null ? issuedDouble.longValue() : 0L;
            Object expiresObject = answer.get("exp");
            Double expiresDouble = expiresObject instanceof Double ? (Double) expiresObject : null;
            long expires = expiresDouble != null ? expiresDouble.longValue() : 0L;
            Object dueObject = answer.get("refresh_after");
            Double dueDouble = dueObject instanceof Double ? (Double) dueObject : null;
            long refreshAfter = dueDouble != null ? dueDouble.longValue() : 0L;

            // Checking the directory count, comparing with the stored lease and writing all happen
            // under one lock, so a concurrent writer cannot interleave.
            synchronized (core.directoryLock) {
                if (core.registry.dirRefCount(core.stateDir) != requestedAt) {
                    throw new CoreException("qlc_lease_accept", -9, 0);
                }
                // Skip when the stored lease is newer and the engine still holds it.
                boolean alreadyHeld;
                LeaseRecord existing = core.readLeaseFile();
                // The answer is skipped only when the stored record is for the same build, has a
                // strictly larger issuedAt and the engine reports a lease. For example, stored 200
                // and answer 150 skips; equal values of 200 are accepted again.
                if (existing != null && kotlin.jvm.internal.Intrinsics.areEqual(existing.build, (String) store.cache) && existing.issuedAt > issued) {
                    try {
                        alreadyHeld = session.readLeaseStatus().hasLease;
                    } catch (Exception ignored) {
                        alreadyHeld = false;
                    }
                } else {
                    alreadyHeld = false;
                }
                if (!alreadyHeld) {
                    try {
                        session.acceptLease(lease, rsabCluster, (String) store.cache);
                    } catch (CoreException wrapped) {
                        // Codes -10 and -100 propagate as the CoreException itself; any other code
                        // is wrapped in WrappedException.
                        if (wrapped.code != -10 && wrapped.code != -100) {
                            throw new WrappedException(wrapped);
                        }
                        throw wrapped;
                    }
                    Object pieceField = answer.get("piece");
                    String piece = pieceField instanceof String ? (String) pieceField : null;
                    // The piece is used only when it is 1 to 8192 characters long.
                    if (piece != null && 1 <= piece.length() && piece.length() < 8193) {
                        try {
                            session.pushLeasePiece(ReportCodec.base64UrlDecode(piece));
                        } catch (Exception ignored) {
                            // A bad piece is ignored; the lease still applies.
                        }
                    }
                    Object certField = answer.get("install_cert");
                    String certificate = certField instanceof String ? (String) certField : null;
                    if (certificate != null) {
                        // The certificate is written only when it parses; it is written atomically
                        // while holding the certificate file's monitor.
                        DownloadCoordinator installParts = AppUtils.parseCertificate(certificate);
                        if (installParts != null) {
                            synchronized (core.installCertFile) {
                                core.writeFileAtomically(core.installCertFile, (String) installParts.value);
                            }
                        }
                    }
                    // The record keeps the build, base, expiry, refresh time and issue time, with
                    // its two other numeric fields set to zero.
                    core.writeLeaseFile(
                            new LeaseRecord((String) store.cache, base, expires, refreshAfter, 0, 0L, issued),
                            true);
                }
            }
            // Unit is returned both when the lease was applied and when it was skipped.
            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
