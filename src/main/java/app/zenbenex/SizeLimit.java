/*
 * Pairs a byte limit with a count that must be at least 1. A smaller count makes the constructor
 * throw IllegalArgumentException.
 */
package app.zenbenex;

public final class SizeLimit {
    public static final SizeLimit UNLIMITED;
    public static final SizeLimit EMPTY;
    public static final SizeLimit LEGACY;

    static {
        // LEGACY allows 8388608 bytes, which is 8 MiB, with count 4. UNLIMITED uses Long.MAX_VALUE
        // and EMPTY uses 0, both with count 1.
        LEGACY = new SizeLimit(8388608L, 4);

        SizeLimit unlimited = new SizeLimit(Long.MAX_VALUE, 1);
        UNLIMITED = unlimited;

        SizeLimit empty = new SizeLimit(0, 1);
        EMPTY = empty;
    }

    public final long bytes;
    public final int count;

    public SizeLimit(long bytes, int count) {
        this.bytes = bytes;
        this.count = count;
        if (count < 1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }
}
