// Stand-in for Play services' com.google.android.gms.common.api.ApiException, under the name its callers use:
// s = its status, whose s is the status code.
package d7;

public class e_2 extends Exception {
    public static final class Status {
        public final int s;

        public Status(int s) {
            this.s = s;
        }
    }

    public final Status s;

    public e_2(int statusCode) {
        super(statusCode + ": ");
        this.s = new Status(statusCode);
    }
}
