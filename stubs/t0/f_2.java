// Stand-in for credentials-play-services' CredentialProviderPlayServicesImpl.Companion.cancellationReviewer,
// under the name its callers use: a = whether the call was cancelled.
package t0;

import android.os.CancellationSignal;

public final class f_2 {
    private f_2() {
    }

    public static boolean a(CancellationSignal signal) {
        return signal != null && signal.isCanceled();
    }
}
