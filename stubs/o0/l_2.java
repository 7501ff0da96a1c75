// Stand-in for androidx.credentials' CredentialOption (the base of a credential request option), under the name
// its callers use: the request data and candidate query bundles, whether a system provider is required, the
// allowed providers and the type priority hint, kept as given.
package o0;

import android.os.Bundle;

import java.util.Set;

public abstract class l_2 {
    public final Bundle requestData;
    public final Bundle candidateQueryData;
    public final boolean isSystemProviderRequired;
    public final Set allowedProviders;
    public final int typePriorityHint;

    public l_2(Bundle requestData, Bundle candidateQueryData, boolean isSystemProviderRequired, Set allowedProviders,
            int typePriorityHint) {
        this.requestData = requestData;
        this.candidateQueryData = candidateQueryData;
        this.isSystemProviderRequired = isSystemProviderRequired;
        this.allowedProviders = allowedProviders;
        this.typePriorityHint = typePriorityHint;
    }
}
