// Stand-in for androidx.credentials' NoCredentialException, under the name its callers use.
package p0;

public class i_2 extends e_2 {
    public i_2(String message) {
        super(message);
    }
}
