package app.zenbenex;

/**
 * Result pairing a StopReason with the ZenbenexError it carries.
 */
public final class ResultWithSource extends SessionEvent {
    public final StopReason source;
    public final ZenbenexError payload;

    public ResultWithSource(StopReason source, ZenbenexError payload) {
        this.source = source;
        this.payload = payload;
    }
}
