// PRIVATE local stand-in (validation tree only)
package app.cloud;
import app.zenbenex.EventBuilder;
public final class RouteManager {
    public HostRole modelSource; public kotlin.jvm.functions.Function0 clock;
    public void recordFailover(Transfer transfer, boolean z) { }
    public EventBuilder createRequest(String host, String path, kotlin.jvm.functions.Function1 a, kotlin.jvm.functions.Function0 b) { return null; }
}
