package events;

/** Base of the contributor store's states (empty, id, key point, recovery message); type is 17 for all. */
public abstract class EventBridge {
    public final int type;

    protected EventBridge(int type) {
        this.type = type;
    }
}
