// Stand-in for egloo's buffer helper (com.otaliastudios.opengl.extensions BuffersKt.floatBuffer), under the
// name its callers use: p = a direct, native-order float buffer of the given size. R8 merged the Google ID
// library's GetSignInWithGoogleOption bundle builder into the same name: J = the option's request bundle.
package m7;

import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class b_2 {
    private b_2() {
    }

    public static FloatBuffer p(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static Bundle J(String serverClientId, String nonce, String hostedDomainFilter) {
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId);
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonce);
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_HOSTED_DOMAIN_FILTER",
                hostedDomainFilter);
        return bundle;
    }
}
