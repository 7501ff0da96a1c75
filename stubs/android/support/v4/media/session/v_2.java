// Stand-in for datatransport's TransportContext.Builder, which R8 left under this name: O = setBackendName,
// u = extras, v = priority, v() = build.
// The same R8 class also holds the model file host of a build for b.DownloadManager: the constructor
// (mirror, host, path, 4) keeps the RouteManager (or null) in t, the host in u and the folder path in w.
package android.support.v4.media.session;

public class v_2 {
    public String backendName;
    public Object u;
    public i6.d_2 v;
    public Object t;
    public Object w;

    public v_2() {
    }

    /** Kind 12: the settings channel's configuration queue (Flutter SettingsChannel.ConfigurationQueue). */
    public v_2(int kind) {
    }

    public v_2(Object t, Object u, Object w, int kind) {
        this.t = t;
        this.u = u;
        this.w = w;
    }

    public v_2 O(String backendName) {
        this.backendName = backendName;
        return this;
    }

    public l6.i_2 v() {
        return new l6.i_2(backendName, (byte[]) u, v);
    }
}
