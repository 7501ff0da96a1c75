// Stand-in for androidx.credentials' GetCredentialException (the base of the get errors), under the name
// app.zenbenex.PlatformHelper uses; the R8-named error stand-ins in p0 (p0.e_2 and its subclasses) extend it.
package app.credentialerror;

public abstract class CredentialException extends Exception {
    public CredentialException(String message) {
        super(message);
    }
}
