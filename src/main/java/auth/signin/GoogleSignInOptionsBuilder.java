/*
 * Keeps four sign-in settings and hands the l_2 constructor two results of v_2.p0 over them,
 * requestEmail, an empty set and 500; an empty serverClientId is rejected.
 */
package auth.signin;

import app.support2.v_2;

import o0.l_2;

import kotlin.collections.SetsKt;

public final class GoogleSignInOptionsBuilder extends l_2 {

    public final String serverClientId;
    public final String accountName;
    public final boolean requestIdToken;
    public final boolean requestEmail;

    public GoogleSignInOptionsBuilder(String serverClientId, String accountName, boolean requestIdToken, boolean requestEmail) {
        super(v_2.p0(serverClientId, accountName, requestIdToken, requestEmail),
                v_2.p0(serverClientId, accountName, requestIdToken, requestEmail),
                requestEmail, SetsKt.emptySet(), 500);
        this.serverClientId = serverClientId;
        this.accountName = accountName;
        this.requestIdToken = requestIdToken;
        this.requestEmail = requestEmail;
        // Runs only after super returns, so v_2.p0 and the l_2 constructor have already received
        // the empty id when this throws.
        if (serverClientId.length() <= 0) {
            throw new IllegalArgumentException("serverClientId should not be empty");
        }
    }
}
