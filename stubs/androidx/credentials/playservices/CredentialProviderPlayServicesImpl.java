// Stand-in for credentials-play-services' androidx.credentials.playservices.CredentialProviderPlayServicesImpl:
// only its companion object, which callers touch.
package androidx.credentials.playservices;

public class CredentialProviderPlayServicesImpl {
    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
}
