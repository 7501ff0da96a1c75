// Stand-in for media3's MediaMetricsListener.PendingFormatUpdate, under the name its callers use.
package b;

public final class f0 {
    public final v1.o_2 format;
    public final int selectionReason;
    public final String sessionId;

    public f0(v1.o_2 format, int selectionReason, String sessionId) {
        this.format = format;
        this.selectionReason = selectionReason;
        this.sessionId = sessionId;
    }
}
