// Stand-in for androidx.credentials' GetCredentialInterruptedException, under the name its callers use.
package p0;

public class f_2 extends e_2 {
    public f_2(String message) {
        super(message);
    }
}
