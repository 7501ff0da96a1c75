package buffer;

/** The per-packet sink of an Opus encoder: its target is the OggOpusEncoder that queues each encoded packet. */
public final class WindowBuffer {
    public final int kind;
    public final Object target;

    public WindowBuffer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Called before each frame is encoded; the packet itself is queued by the caller. */
    public void prepare() {
    }
}
