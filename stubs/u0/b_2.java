// Stand-in for credentials-play-services' CredentialProviderBaseController statics, under the name its callers
// use: a = the retryable status codes (NETWORK_ERROR 7, INTERNAL_ERROR 8), which callers map to "interrupted".
package u0;

import java.util.Set;

public final class b_2 {
    public static final Set<Integer> a = Set.of(7, 8);

    private b_2() {
    }
}
