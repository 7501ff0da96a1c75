/*
 * Immutable text measurements: width, height, line count, spacing and a bold flag. The mask
 * constructor fills in defaults, and scale resizes copies.
 */
package app.audio2;

public final class TextMetrics {
    public final float width;
    public final float height;
    public final int lines;
    public final float spacing;
    public final boolean bold;

    public TextMetrics(float width, float height, int lines, float spacing, boolean bold) {
        this.width = width;
        this.height = height;
        this.lines = lines;
        this.spacing = spacing;
        this.bold = bold;
    }

    // Bit 8 of defaultsMask replaces spacing with 0; bold is always false.
    public TextMetrics(float width, float height, int lines, float spacing, int defaultsMask) {
        this(width, height, lines, (defaultsMask & 8) != 0 ? 0.0F : spacing, false);
    }

    /**
     * A factor of exactly 1 returns this same instance. Otherwise only width and height are
     * multiplied, so factor 2 turns 100 by 20 into 200 by 40, with lines unchanged.
     */
    public final TextMetrics scale(float factor) {
        if (factor == 1f) return this;
        return new TextMetrics(width * factor, height * factor,
                lines, spacing, bold);
    }
}
