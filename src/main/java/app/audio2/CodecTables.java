package app.audio2;

public abstract class CodecTables {
    public static final Object frameSizes;
    public static final Object sampleRates;
    public static final int[] crc8Table = buildCrcTable(7, 8);
    public static final int[] crc16Table = buildCrcTable(32773, 16);

    static {
        // These are FLAC frame-header block-size codes. Sizes without an entry, such as codes 6
        // and 7, cannot be looked up here.
        rc.f_2[] pairArr = {new rc.f_2(192, 1), new rc.f_2(576, 2), new rc.f_2(1152, 3), new rc.f_2(2304, 4), new rc.f_2(4608, 5), new rc.f_2(256, 8), new rc.f_2(512, 9), new rc.f_2(1024, 10), new rc.f_2(2048, 11), new rc.f_2(4096, 12), new rc.f_2(8192, 13), new rc.f_2(16384, 14), new rc.f_2(32768, 15)};
        frameSizes = sc.w_2.K(pairArr);
        // These are FLAC frame-header sample-rate codes. A rate missing from this map has no code.
        rc.f_2[] pairArr2 = {new rc.f_2(88200, 1), new rc.f_2(176400, 2), new rc.f_2(192000, 3), new rc.f_2(8000, 4), new rc.f_2(16000, 5), new rc.f_2(22050, 6), new rc.f_2(24000, 7), new rc.f_2(32000, 8), new rc.f_2(44100, 9), new rc.f_2(48000, 10), new rc.f_2(96000, 11)};
        sampleRates = sc.w_2.K(pairArr2);
    }

    /**
     * Builds an MSB-first CRC table for width i2 and polynomial i. For CRC-8 with polynomial 7,
     * entry 1 shifts to 0x100, is XORed to 0x107, and masks to 7.
     */
    public static int[] buildCrcTable(int i, int i2) {
        int i3 = 1 << (i2 - 1);
        int i4 = (1 << i2) - 1;
        int[] iArr = new int[256];
        for (int i5 = 0; i5 < 256; i5++) {
            // Aligns the byte with the top of the register.
            int i6 = i5 << (i2 - 8);
            for (int i7 = 0; i7 < 8; i7++) {
                boolean z = (i6 & i3) != 0;
                i6 <<= 1;
                if (z) {
                    i6 ^= i;
                }
            }
            iArr[i5] = i6 & i4;
        }
        return iArr;
    }
}
