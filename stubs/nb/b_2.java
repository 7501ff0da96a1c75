// Stand-in for connectivity_plus's ConnectivityBroadcastReceiver, under the name its callers use: t = the event
// sink, s = its Connectivity (s = the ConnectivityManager).
package nb;

public class b_2 {
    public fc.h_2 t;
    public final Connectivity s;

    public b_2(Object connectivityManager) {
        this.s = new Connectivity(connectivityManager);
    }

    public static final class Connectivity {
        public final Object s;

        public Connectivity(Object s) {
            this.s = s;
        }
    }
}
