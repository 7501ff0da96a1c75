// Stand-in for androidx.credentials.GetCredentialResponse (the credential a provider returned), under the name
// app.zenbenex.PlatformHelper uses.
package app.credentialresult;

import androidx.credentials.Credential;

public final class CredentialResult {
    public final Credential credential;

    public CredentialResult(Credential credential) {
        this.credential = credential;
    }
}
