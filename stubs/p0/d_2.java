// Stand-in for androidx.credentials' GetCredentialUnknownException, under the name its callers use.
package p0;

public class d_2 extends e_2 {
    public d_2(String message) {
        super(message);
    }
}
