/*
 * A SessionEvent carrying a start offset and an end offset, both longs.
 */
package app.zenbenex;

public final class RangeResult extends SessionEvent {
    public final long startOffset;
    public final long endOffset;

    public RangeResult(long startOffset, long endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
