package bits;

import java.util.Arrays;

/** Writes bits most significant first into a growing byte buffer. */
public final class BitWriter {
    /** The bytes written; only the first size are complete, the next holds pendingBits bits. */
    public byte[] buffer;
    /** Complete bytes in buffer. */
    public int size;
    /** Bits already in the open byte (0..7). */
    public int pendingBits;

    public BitWriter(int initialBytes) {
        this.buffer = new byte[Math.max(1, initialBytes)];
    }

    /** Writes the low n bits of v (n up to 64). */
    public void writeBits(int n, long v) {
        for (int i = n - 1; i >= 0; i--) {
            putBit((int) (v >>> i) & 1);
        }
    }

    /** Writes q zero bits and then a one bit. */
    public void writeUnary(long q) {
        for (long i = 0; i < q; i++) {
            putBit(0);
        }
        putBit(1);
    }

    private void putBit(int bit) {
        if (size + 1 >= buffer.length) {
            buffer = Arrays.copyOf(buffer, buffer.length * 2 + 2);
        }
        if (bit != 0) {
            buffer[size] |= (byte) (0x80 >>> pendingBits);
        }
        if (++pendingBits == 8) {
            pendingBits = 0;
            size++;
        }
    }
}
