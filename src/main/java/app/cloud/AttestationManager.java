/*
 * Keeps a contributor token in memory and in token.json, and gets a new one from the server when
 * the held one is near expiry. getToken returns the held token while more than an hour remains;
 * otherwise it fetches a plain token or, for refresh, an attested one, stores the token string and
 * fires onTokenRefreshed. fetchAttestedToken runs challenge, hash, integrity token and assertion,
 * and on failures that mean attestation cannot work now it sets attestationPaused, so later
 * attempts fail fast. getToken and clearToken are synchronized on the instance.
 */
package app.cloud;

import ai.quaroren.tajweedformer.core.MediaShareApiHandler;
import app.integrity.Encryption;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import kotlin.text.Charsets;

/**
 * Owns the contributor token: attested fetch, persistence in token.json and refresh. Each
 * attempt fetches a fresh challenge; an invalid challenge is retried once.
 */
public final class AttestationManager {
    /**
     * Set by fetchAttestedToken and never cleared in this class, so a pause lasts as long as this
     * instance.
     */
    public volatile boolean attestationPaused;
    public volatile String pauseReason;
    public final MediaShareApiHandler client;
    public final ApiKey tokenApi;
    public final AppIdentity app;
    public final Encryption integrityProvider;
    public final Function0 clock;
    public final Function0 appProject;
    public final Function0 onTokenRefreshed;
    public final File file;
    public TokenInfo token;

    public AttestationManager(MediaShareApiHandler client,
                              ApiKey tokenApi,
                              AppIdentity app,
                              File storageDir,
                              Encryption integrityProvider,
                              Function0 clock,
                              Function0 appProject,
                              Function0 onTokenRefreshed) {
        this.client = client;
        this.tokenApi = tokenApi;
        this.app = app;
        this.integrityProvider = integrityProvider;
        this.clock = clock;
        this.appProject = appProject;
        this.onTokenRefreshed = onTokenRefreshed;
        this.file = new File(storageDir, "token.json");

        TokenInfo stored = null;
        try {
            // A missing or unreadable file is ignored, and an empty one also leaves the manager
            // starting with no token.
            String json = kotlin.text.StringsKt.trim(FilesKt.readText(this.file, Charsets.UTF_8)).toString();
            if (json.length() > 0) {
                stored = ReportCodec.parseTokenClaims(0L, json, false);
            }
        } catch (Exception e) {
        }
        this.token = stored;
    }

    public final TokenInfo fetchAttestedToken() {
        try {
            Encryption integrityProvider = this.integrityProvider;
            // Both missing-configuration cases record a pause reason but do not set
            // attestationPaused, so each call reports them again.
            if (integrityProvider == null) {
                this.pauseReason = "no_provider";
                throw new ApiException(
                    new ApiError(403, "attestation_required", null, null, null),
                    "no Play Integrity provider in this app",
                    null,
                    12);
            }

            Long l = (Long) this.appProject.invoke();
            if (l == null) {
                this.pauseReason = "no_project";
                throw new ApiException(
                    new ApiError(403, "attestation_required", null, null, null),
                    "the signed config gives no Play Integrity project number",
                    null,
                    12);
            }

            long longValue = l.longValue();
            // Checked after the configuration checks, so a paused manager fails with the stored
            // reason before any challenge is fetched.
            if (this.attestationPaused) {
                throw new ApiException(
                    new ApiError(403, "attestation_required", null, null, null),
                    "attestation paused this launch: " + this.pauseReason,
                    null,
                    12);
            }

            for (int i = 0; i < 2; i++) {
                String attestationChallenge = this.client.fetchChallenge(this.tokenApi);
                byte[] bytes = attestationChallenge.getBytes(Charsets.UTF_8);
                // The request hash is the base64url SHA-256 of the challenge's UTF-8 bytes, which
                // binds the integrity token to this challenge.
                String requestHash = ReportCodec.base64UrlEncode(ReportCodec.sha256(bytes));
                String integrityToken;
                try {
                    integrityToken = integrityProvider.requestToken(requestHash, longValue);
                } catch (Exception e2) {
                    // Any provider failure pauses attestation and becomes a 403
                    // attestation_required, which action() maps to NEED_ATTESTATION.
                    this.attestationPaused = true;
                    this.pauseReason = "integrity_unavailable";
                    throw new ApiException(
                        new ApiError(403, "attestation_required", null, null, null),
                        "Play Integrity: " + e2.getMessage(),
                        null,
                        12);
                }
                try {
                    return this.client.submitAttestationAssertion(this.tokenApi, this.app, attestationChallenge, integrityToken);
                } catch (ApiException e) {
                    ApiError apiError = e.error;
                    // On the first pass challenge_invalid loops for a new challenge; on the second
                    // pass it falls through to the pause below.
                    if (Intrinsics.areEqual(apiError != null ? apiError.code : null, "challenge_invalid") && i + 1 < 2) {
                        continue;
                    }
                    ActionCode b = apiError != null ? apiError.action() : null;
                    // Other errors are rethrown unchanged; CONTINUE_UNATTESTED, a 503 or a
                    // repeated invalid challenge pause attestation with the server code as reason,
                    // or attestation_failed when there is none.
                    if (b != ActionCode.CONTINUE_UNATTESTED && (apiError == null || apiError.status != 503)
                            && !Intrinsics.areEqual(apiError != null ? apiError.code : null, "challenge_invalid")) {
                        throw e;
                    }
                    String reason;
                    if (apiError == null || (reason = apiError.code) == null) {
                        reason = "attestation_failed";
                    }
                    this.attestationPaused = true;
                    this.pauseReason = reason;
                    throw new ApiException(
                        new ApiError(403, "attestation_required", null, null, null),
                        "attestation refused: " + (apiError != null ? apiError.code : null),
                        null,
                        12);
                }
            }
            // Each pass of the loop returns or throws, so control does not arrive here.
            throw new IllegalStateException("unreachable");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final boolean hasValidToken() {
        TokenInfo token = this.token;
        // Example: expiresAt 10000 s and now 6000 s leave 4000 s, which is over an hour, so a
        // refreshable token counts as valid.
        if (token != null && token.attested && token.expiresAt - (((Number) this.clock.invoke()).longValue() / 1000) > 3600) {
            return true;
        }
        // Without such a token, the result is true only if an attested fetch could be tried now.
        return this.integrityProvider != null && this.appProject.invoke() != null && !this.attestationPaused;
    }

    public final synchronized void clearToken() {
        this.token = null;
        // Deleting the file too means the next launch also starts without a token.
        this.file.delete();
    }

    public final synchronized TokenInfo getToken(boolean refresh) throws ApiException {
        TokenInfo fetchAttestedToken;
        // The clock gives milliseconds, divided by 1000 to compare with expiresAt in seconds.
        long longValue = ((Number) this.clock.invoke()).longValue() / 1000;
        TokenInfo token = this.token;
        // A non-refreshable token serves plain requests but not refresh: with refresh true, a
        // token with two hours left and refreshable false still triggers an attested fetch.
        if (token != null && token.expiresAt - longValue > 3600 && (!refresh || token.attested)) {
            return token;
        }
        if (refresh) {
            fetchAttestedToken = fetchAttestedToken();
        } else {
            fetchAttestedToken = this.client.submitAttestationToken(this.tokenApi, this.app);
        }

        File file = this.file;
        // The new token is held in memory before the write, so a failed write leaves it usable for
        // this launch; only the token string is stored, and the constructor parses it on the next
        // start.
        this.token = fetchAttestedToken;
        try {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            FilesKt.writeText(file, fetchAttestedToken.token, Charsets.UTF_8);
        } catch (Exception e) {
        }
        try {
            // Listener failures are swallowed so they cannot undo a token already stored.
            this.onTokenRefreshed.invoke();
        } catch (Exception e2) {
        }
        return fetchAttestedToken;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
