// Stand-in for media3's androidx.media3.common.util.ParsableBitArray, under the name its callers use:
// b = bitsLeft, i = readBits, h = readBit, t = skipBits, s = skipBit.
package u3;

public class f_2 {
    public byte[] data;
    private int position;

    public f_2(byte[] data) {
        this.data = data;
    }

    public int b() {
        return data.length * 8 - position;
    }

    public int i(int numBits) {
        int value = 0;
        for (int k = 0; k < numBits; k++) {
            value = (value << 1) | (h() ? 1 : 0);
        }
        return value;
    }

    public boolean h() {
        boolean bit = (data[position >> 3] & (0x80 >> (position & 7))) != 0;
        position++;
        return bit;
    }

    public void t(int numBits) {
        position += numBits;
    }

    public void s() {
        position++;
    }
}
