// Stand-in for datatransport's TransportContext.Builder, which R8 left under this name: O = setBackendName,
// u = extras, v = priority, v() = build.
package android.support.v4.media.session;

public class v_2 {
    public String backendName;
    public byte[] u;
    public i6.d_2 v;

    public v_2 O(String backendName) {
        this.backendName = backendName;
        return this;
    }

    public l6.i_2 v() {
        return new l6.i_2(backendName, u, v);
    }
}
