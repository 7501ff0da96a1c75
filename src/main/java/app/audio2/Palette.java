/*
 * Holds two fixed colour schemes and text layouts, plus colour maths on packed ints with alpha in
 * the top byte. It computes luminance and contrast ratio, and blends channel by channel to
 * composite a translucent colour over another.
 */
package app.audio2;

public abstract class Palette {
    public static final ColorScheme lightScheme = new ColorScheme(-1, -15263974, -12763836, -10329493, -723722, -1776407, -1250064, -2829094, -15832232, 0.11f, 0.06f);
    public static final ColorScheme darkScheme = new ColorScheme(-14935010, -723722, -2960680, -5789776, -14013907, -12895424, -13750734, -12040115, -10300746, 0.16f, 0.08f);
    public static final TextMetrics defaultLayout = new TextMetrics(15.0f, 20.0f, 600, -0.01f, 16);

    public static final double linearize(int i) {
        // Maps a 0–255 channel to linear light: the low range is a straight line and the rest a
        // 2.4 power curve, so 0 gives 0 and 255 gives 1.
        double d = i / 255.0d;
        return d <= 0.04045d ? d / 12.92d : Math.pow((d + 0.055d) / 1.055d, 2.4d);
    }

    public static TextMetrics largeLayout(ScriptType scriptType) {
        return new TextMetrics(15.5f, scriptType == ScriptType.ARABIC ? 27.0f : 24.0f, 400, 0.0f, 24);
    }

    public static TextMetrics smallLayout(ScriptType scriptType) {
        return new TextMetrics(14.5f, scriptType == ScriptType.ARABIC ? 25.0f : 22.0f, 400, 0.0f, 24);
    }

    public static double luminance(int i) {
        return linearize((i >> 16) & 255) * 0.2126d + linearize((i >> 8) & 255) * 0.7152d + linearize(i & 255) * 0.0722d;
    }

    /**
     * Argument order doesn't matter; results run from 1 for equal colours to 21 for white against
     * black (1.05 / 0.05).
     */
    public static double contrastRatio(int i, int i2) {
        double luminance = luminance(i);
        double luminance2 = luminance(i2);
        return (Math.max(luminance, luminance2) + 0.05d) / (Math.min(luminance, luminance2) + 0.05d);
    }

    /**
     * f weights the channel of i and 1 − f weights that of i2, with the channel picked by shift
     * i3; the sum is then rounded and clamped to 0–255.
     */
    public static final int blendChannel(float f, int i, int i2, int i3) {
        return kotlin.ranges.RangesKt.coerceIn(kotlin.math.MathKt.roundToInt((((i2 >> i3) & 255) * (1.0f - f)) + (((i >> i3) & 255) * f)), 0, 255);
    }

    public static int blend(float f, int i, int i2) {
        // The result's top byte is always 255, whatever the inputs' alphas.
        return (blendChannel(f, i, i2, 16) << 16) | (-16777216) | (blendChannel(f, i, i2, 8) << 8) | blendChannel(f, i, i2, 0);
    }

    public static int compositeOver(int i, int i2) {
        int alpha = (i >>> 24) & 255;
        // An i with alpha 255 comes back as it is; otherwise its alpha becomes the blend weight,
        // so alpha 0 yields i2's colour made opaque.
        return alpha == 255 ? i : blend(alpha / 255.0f, i | (-16777216), i2);
    }
}
