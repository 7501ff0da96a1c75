package app.codec;

/**
 * Holds a byte array together with an integer counter.
 */
public final class ByteHolder {

    /** The underlying byte array. */
    public final byte[] data;

    /**
     * Stores the given array reference itself; no copy is made.
     */
    public int count;

    /** Creates a holder wrapping the given array. */
    public ByteHolder(byte[] data) {
        this.data = data;
    }
}
