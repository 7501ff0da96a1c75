package app.audio2;

/** The state the contributor store reads: none yet, an id (flag: creation was cut short), a full identity, or a broken state with its message. Type is 17 for all. */
public abstract sealed class EventBridge permits EmptyMessage, IdFlagMessage, PointMessage, KeyValueMessage {
    public final int type;

    protected EventBridge(int type) {
        this.type = type;
    }
}
