package app.ogg;

/** The Ogg page checksum. */
public final class OggCrc {
    /** CRC-32 lookup table for Ogg page checksums (polynomial 0x04C11DB7). */
    public static final int[] TABLE;

    static {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Each entry is the MSB-first CRC of byte i placed in the top byte; for example,
            // table[1] = 0x04C11DB7.
            int crc = i << 24;
            for (int bit = 0; bit < 8; bit++) {
                int top = 0x80000000 & crc;
                crc <<= 1;
                if (top != 0) {
                    crc ^= 0x4c11db7;
                }
            }
            table[i] = crc;
        }
        TABLE = table;
    }

    private OggCrc() {
    }
}
