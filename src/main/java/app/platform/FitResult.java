/*
 * Immutable value holding the text, the font size in sp and the line cap chosen for a widget text
 * view, with equality over all three fields.
 */
package app.platform;

import kotlin.jvm.internal.Intrinsics;

/** Result of fitting text inside a widget's pixel budget via StaticLayout. */
public final class FitResult {
    public final String displayText;
    public final float fontSizeSp;
    public final int maxLines;

    /**
     * The argument order differs from the field order: size, then line cap, then text.
     */
    public FitResult(float fontSizeSp, int maxLines, String displayText) {
        this.displayText = displayText;
        this.fontSizeSp = fontSizeSp;
        this.maxLines = maxLines;
    }

    @Override
    public final String toString() {
        return "FitResult(displayText=" + this.displayText + ", fontSizeSp=" + this.fontSizeSp + ", maxLines=" + this.maxLines + ")";
    }

    @Override
    public final int hashCode() {
        // Combines the three field hashes with multiplier 31; displayText must be non-null here.
        return (((this.displayText.hashCode() * 31) + Float.hashCode(this.fontSizeSp)) * 31) + Integer.hashCode(this.maxLines);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FitResult)) {
            return false;
        }
        FitResult fitResult = (FitResult) other;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // Float.hashCode.
        return Intrinsics.areEqual(this.displayText, fitResult.displayText) && Float.compare(this.fontSizeSp, fitResult.fontSizeSp) == 0 && this.maxLines == fitResult.maxLines;
    }
}
