/*
 * Formats one byte as two lowercase hex digits for joinToString. There are four shared instances,
 * and every variant formats the same way.
 */
package app.audio2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HexByte extends Lambda implements Function1 {
    public static final HexByte HEX_A = new HexByte(1, 0);
    public static final HexByte HEX_B = new HexByte(1, 1);
    public static final HexByte HEX_C = new HexByte(1, 2);
    public static final HexByte HEX_D = new HexByte(1, 3);
    /**
     * Selects a case in invoke, although every case produces the same string.
     */
    public final int variant;

    public HexByte(int arity, int variant) {
        super(arity);
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object b) {
        switch (this.variant) {
            case 0:
                // The byte is masked to 0..255 so that negative values print as two digits: -1
                // gives ff and 10 gives 0a.
                return String.format("%02x", java.util.Arrays.copyOf(new Object[]{Integer.valueOf(((Number)b).byteValue() & 0xFF)}, 1));
            case 1:
                return java.lang.String.format("%02x", java.util.Arrays.copyOf(new Object[]{Integer.valueOf(((Number)b).byteValue() & 0xFF)}, 1));
            case 2:
                return String.format("%02x", java.util.Arrays.copyOf(new Object[]{Integer.valueOf(((Number)b).byteValue() & 0xFF)}, 1));
            default:
                return String.format("%02x", java.util.Arrays.copyOf(new Object[]{Integer.valueOf(((Number)b).byteValue() & 0xFF)}, 1));
        }
    }
}
