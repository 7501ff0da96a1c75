/*
 * Error with the fixed code "server_rejected"; its details map holds the server's code under
 * "detail" and the origin under "origin".
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class ServerRejectedException extends DetailedException {
    public final String serverCode;

    public ServerRejectedException(String serverCode, String origin) {
        super("server_rejected", originDetails(serverCode, origin), null, 4);
        this.serverCode = serverCode;
    }

    private static Map originDetails(String serverCode, String origin) {
        Intrinsics.checkNotNullParameter(serverCode, "serverCode");
        // A null origin is stored as "", so the map never holds a null origin.
        return MapsKt.mapOf(new Pair("detail", serverCode), new Pair("origin", origin == null ? "" : origin));
    }
}
