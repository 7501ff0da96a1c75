package app.tasks;

import app.audio2.SharingManager;
import app.cloud.ApiError;
import app.cloud.ApiException;
import app.cloud.AttestationManager;

/**
 * Kind 16: the upload queue's host, the SharingManager. It gives the token uploads are sent with
 * (the cloud's attestation manager), hands upload failures to the cloud runtime's failure rule,
 * and keeps the last failure until an upload's segments are all stored again.
 */
public final class IndexedTask {
    public final int kind;
    public final Object manager;
    /** Code and status of the last failed upload; cleared when an upload goes through. */
    public volatile String lastFailure;

    public IndexedTask(int kind, Object manager) {
        this.kind = kind;
        this.manager = manager;
    }

    public final String fetchToken() throws ApiException {
        AttestationManager attestation = ((SharingManager) manager).cloud.signedClient;
        if (attestation == null) {
            throw new ApiException(new ApiError(403, "attestation_required", null, null, null), "uploads need a token");
        }
        return attestation.getToken(false).token;
    }

    public final void recordFailure(String code, int status) {
        lastFailure = code + ":" + status;
        ((SharingManager) manager).cloud.handleFailure(new ApiException(new ApiError(status, code, null, null, null), code), "uploads");
    }

    public final void resetContributor(String id) {
        lastFailure = null;
    }
}
