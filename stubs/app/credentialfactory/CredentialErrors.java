// Stand-in for androidx.credentials' conversion of a framework GetCredentialException (its type and message) into
// the library's own exception, under the name app.zenbenex.PlatformHelper uses.
package app.credentialfactory;

import app.credentialerror.CredentialException;

public final class CredentialErrors {
    private CredentialErrors() {
    }

    public static CredentialException create(String message, String type) {
        switch (type) {
            case "android.credentials.GetCredentialException.TYPE_USER_CANCELED":
                return new p0.c_2(message);
            case "android.credentials.GetCredentialException.TYPE_INTERRUPTED":
                return new p0.f_2(message);
            case "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL":
                return new p0.i_2(message);
            default:
                return new p0.d_2(message);
        }
    }
}
