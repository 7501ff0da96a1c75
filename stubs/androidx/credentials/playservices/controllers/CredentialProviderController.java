// Stand-in for credentials-play-services' androidx.credentials.playservices.controllers.CredentialProviderController:
// only its companion's cancelOrCallbackExceptionOrResult, which callers use.
package androidx.credentials.playservices.controllers;

import android.os.CancellationSignal;

import kotlin.jvm.functions.Function0;

public abstract class CredentialProviderController {
    /** Runs the callback unless the call was cancelled. */
    public static void cancelOrCallbackExceptionOrResult(CancellationSignal cancellationSignal, Function0<?> onResultOrException) {
        if (t0.f_2.a(cancellationSignal)) {
            return;
        }
        onResultOrException.invoke();
    }
}
