/*
 * Builds lookup tables once at class load. Two read-only maps send fixed sizes and rates to small
 * integer codes. Two 256-entry CRC tables come from buildCrcTable with different polynomials and
 * widths. Every member is static, so the class serves only as a holder.
 */
package app.audio2;

public abstract class CodecTables {
    public static final Object frameSizes;
    public static final Object sampleRates;
    public static final int[] crc8Table = buildCrcTable(7, 8);
    public static final int[] crc16Table = buildCrcTable(32773, 16);

    static {
        // Keys are sizes and values are their codes; for example 4096 maps to 12, and no key maps
        // to 6 or 7.
        kotlin.Pair[] pairArr = {new kotlin.Pair(192, 1), new kotlin.Pair(576, 2), new kotlin.Pair(1152, 3), new kotlin.Pair(2304, 4), new kotlin.Pair(4608, 5), new kotlin.Pair(256, 8), new kotlin.Pair(512, 9), new kotlin.Pair(1024, 10), new kotlin.Pair(2048, 11), new kotlin.Pair(4096, 12), new kotlin.Pair(8192, 13), new kotlin.Pair(16384, 14), new kotlin.Pair(32768, 15)};
        frameSizes = kotlin.collections.MapsKt.mapOf(pairArr);
        kotlin.Pair[] pairArr2 = {new kotlin.Pair(88200, 1), new kotlin.Pair(176400, 2), new kotlin.Pair(192000, 3), new kotlin.Pair(8000, 4), new kotlin.Pair(16000, 5), new kotlin.Pair(22050, 6), new kotlin.Pair(24000, 7), new kotlin.Pair(32000, 8), new kotlin.Pair(44100, 9), new kotlin.Pair(48000, 10), new kotlin.Pair(96000, 11)};
        sampleRates = kotlin.collections.MapsKt.mapOf(pairArr2);
    }

    /**
     * i is the polynomial XORed in and i2 the width in bits; each byte value is shifted to the top
     * of the width and run through eight shift-and-XOR steps. For width 8 and polynomial 7, entry
     * 1 reaches 128 after seven steps, the eighth sees the top bit and gives 256 ^ 7 = 263, and
     * the mask leaves 7.
     */
    public static int[] buildCrcTable(int i, int i2) {
        int i3 = 1 << (i2 - 1);
        int i4 = (1 << i2) - 1;
        int[] iArr = new int[256];
        for (int i5 = 0; i5 < 256; i5++) {
            int i6 = i5 << (i2 - 8);
            for (int i7 = 0; i7 < 8; i7++) {
                boolean z = (i6 & i3) != 0;
                i6 <<= 1;
                if (z) {
                    i6 ^= i;
                }
            }
            // Only bit i3 is ever tested, so bits pushed above the width pile up until this mask
            // drops them.
            iArr[i5] = i6 & i4;
        }
        return iArr;
    }
}
