// Stand-in for media3's androidx.media3.common.util.ParsableByteArray, under the name its callers use.
package mediautil;

public class ParsableBytes {
    public byte[] data;
    private int position;

    public ParsableBytes(int limit) {
        this.data = new byte[limit];
    }

    /**
     * Media3 rejects a position outside 0 to the limit with IllegalArgumentException, but this
     * stub accepts any value.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int readInt() {
        int value = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16)
                | ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    public long readLittleEndianUnsignedInt() {
        long value = (data[position] & 0xFFL) | ((data[position + 1] & 0xFFL) << 8)
                | ((data[position + 2] & 0xFFL) << 16) | ((data[position + 3] & 0xFFL) << 24);
        position += 4;
        return value;
    }
}
