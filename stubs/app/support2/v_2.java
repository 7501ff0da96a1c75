// Stand-in for the Google ID library's GetGoogleIdOption bundle builder (GetGoogleIdOption.Companion.toBundle),
// R8-merged under the name its caller uses: p0 = the option's request bundle.
package app.support2;

import android.os.Bundle;

public final class v_2 {
    private v_2() {
    }

    public static Bundle p0(String serverClientId, String nonce, boolean filterByAuthorizedAccounts,
            boolean autoSelectEnabled) {
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId);
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonce);
        bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS",
                filterByAuthorizedAccounts);
        bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_AUTO_SELECT_ENABLED",
                autoSelectEnabled);
        return bundle;
    }
}
