// Stand-in for Play Integrity's IntegrityTokenRequest, under the name its callers use: (nonce, cloudProjectNumber).
package h8;

public class i_2 {
    public final String nonce;
    public final Long cloudProjectNumber;

    public i_2(String nonce, Long cloudProjectNumber) {
        this.nonce = nonce;
        this.cloudProjectNumber = cloudProjectNumber;
    }
}
