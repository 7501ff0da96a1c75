package app.cloud;

import app.zenbenex.DetailedException;
import app.zenbenex.InvalidKeyError;
import app.zenbenex.ServerRejectedException;

/**
 * The public error for an access failure or a signed licence stop: a key problem (key_revoked,
 * key_unknown) is invalid_key, any other code is server_rejected naming the code and the app, the
 * same split ErrorClassifier makes for a stopped lease.
 */
public final class AccessErrors {
    private AccessErrors() {
    }

    public static DetailedException forFailure(String code, String bundleId) {
        if (ErrorClassifier.keyErrorReasons.contains(code)) {
            return new InvalidKeyError();
        }
        return new ServerRejectedException(code, bundleId);
    }
}
