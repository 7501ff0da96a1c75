package app.zenbenex;

import gd.Intrinsics;
import rc.Pair;
import sc.MapsKt;

import java.util.Map;

public final class ServerRejectedException extends DownloadFailure {
    public final String serverCode;

    public ServerRejectedException(String serverCode, String origin) {
        // The message is always "server_rejected"; the server code and origin travel in the
        // details map.
        super("server_rejected", originDetails(serverCode, origin), null, 4);
        this.serverCode = serverCode;
    }

    private static Map originDetails(String serverCode, String origin) {
        Intrinsics.e(serverCode, "serverCode");
        // A null origin is stored as an empty string, so the "origin" value is never null.
        return MapsKt.K(new Pair("detail", serverCode), new Pair("origin", origin == null ? "" : origin));
    }
}
