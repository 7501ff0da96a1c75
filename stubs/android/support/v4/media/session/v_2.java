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
    /**
     * The model file hosts of this holder (kind 4) as a ModelSource: the models role's hosts in
     * their current order with the build's own host first when the role does not list it (as
     * RouteManager.selectRoute orders them), each fetched under "https://host" + the folder path;
     * without a RouteManager the one base URL held in u.
     */
    public app.zenbenex.ModelSource I() {
        app.cloud.RouteManager mirror = (app.cloud.RouteManager) t;
        String host = (String) u;
        String path = (String) w;
        if (mirror == null) {
            return new app.zenbenex.ModelSource(java.util.List.of(host), java.util.List.of(host), host, false, null, path);
        }
        kotlin.Pair next = mirror.modelSource.nextHosts(((Number) mirror.clock.invoke()).longValue());
        java.util.List hosts = new java.util.ArrayList((java.util.List) next.getFirst());
        if (!mirror.modelSource.activeHosts.contains(host)) {
            hosts.add(0, host);
        }
        java.util.List prefixes = new java.util.ArrayList();
        for (Object h : hosts) {
            prefixes.add(mirror.fallbackClock.invoke(h) + path);
        }
        return new app.zenbenex.ModelSource(hosts, prefixes, host, (Boolean) next.getSecond(), mirror, path);
    }
}
