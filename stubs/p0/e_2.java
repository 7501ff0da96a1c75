// Stand-in for androidx.credentials' GetCredentialException, under the name its callers use.
package p0;

public abstract class e_2 extends app.credentialerror.CredentialException {
    public e_2(String message) {
        super(message);
    }
}
