// Stand-in for Play services' cloud-messaging Metadata (GMS version and IID service presence), under the name
// its callers use: d = the GMS version code, e = whether an IID service is present. Play services are not
// available here.
package b7;

public class r_2 {
    public int d() {
        return 0;
    }

    public int e() {
        return 0;
    }
}
