// Stand-in for Google datatransport's AutoValue_EventInternal, under the name its callers use.
package l6;

import java.util.HashMap;

public class h_2 {
    public final String transportName;
    public final Integer code;
    public final m_2 encodedPayload;
    public final Long eventMillis;
    public final Long uptimeMillis;
    public final HashMap autoMetadata;

    public h_2(String transportName, Integer code, m_2 encodedPayload, Long eventMillis, Long uptimeMillis, HashMap autoMetadata) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.autoMetadata = autoMetadata;
    }

    /** toBuilder(): a builder (app.zenbenex.EventBuilder holds EventInternal.Builder's role) with this event's values. */
    public app.zenbenex.EventBuilder c() {
        app.zenbenex.EventBuilder builder = new app.zenbenex.EventBuilder();
        builder.transportName = transportName;
        builder.secondary = code;
        builder.encodedPayload = encodedPayload;
        builder.timestamps = eventMillis;
        builder.uptime = uptimeMillis;
        builder.autoMetadata = new HashMap(autoMetadata);
        return builder;
    }
}
