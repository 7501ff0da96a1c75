// Stand-in for androidx.credentials' GetCredentialCancellationException, under the name its callers use.
package p0;

public class c_2 extends e_2 {
    public c_2(String message) {
        super(message);
    }
}
