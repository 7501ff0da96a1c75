/*
 * Keeps a server client id, account name and hosted domain, hands the l_2 constructor two results
 * of m7.b_2.J over them, true, an empty set and 2000, and rejects an empty serverClientId.
 */
package auth.signin;

import o0.l_2;

import kotlin.collections.SetsKt;

public final class ServerAuthOptions extends l_2 {

    public final String serverClientId;
    public final String accountName;
    public final String hostedDomain;

    public ServerAuthOptions(String serverClientId, String accountName, String hostedDomain) {
        super(m7.b_2.J(serverClientId, accountName, hostedDomain),
                m7.b_2.J(serverClientId, accountName, hostedDomain),
                true, SetsKt.emptySet(), 2000);
        this.serverClientId = serverClientId;
        this.accountName = accountName;
        this.hostedDomain = hostedDomain;
        // Checked after super, so J has already seen the empty id.
        if (serverClientId.length() <= 0) {
            throw new IllegalArgumentException("serverClientId should not be empty");
        }
    }
}
