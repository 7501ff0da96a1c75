package compat;

import android.graphics.Insets;


// ============================================================
// Immutable left/top/right/bottom insets
// ============================================================
public final class InsetsCompat {

    /**
     * Shared all-zero instance returned by of().
     */
    public static final InsetsCompat NONE = new InsetsCompat(0, 0, 0, 0);

    /**
     * Left inset in pixels.
     */
    public final int left;

    /**
     * Top inset in pixels.
     */
    public final int top;

    /**
     * Right inset in pixels.
     */
    public final int right;

    /**
     * Bottom inset in pixels.
     */
    public final int bottom;

    /**
     * Creates a new immutable inset.
     */
    public InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Returns a {@link InsetsCompat} instance with the appropriate values.
     *
     * @param left   the left inset in pixels
     * @param top    the top inset in pixels
     * @param right  the right inset in pixels
     * @param bottom the bottom inset in pixels
     * @return a {@link InsetsCompat} instance with the appropriate values
     */
    public static InsetsCompat of(int left, int top, int right, int bottom) {
        // All-zero input reuses NONE instead of allocating. The public constructor can still build
        // other zero instances, so compare with equals(), not ==.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return NONE;
        }
        return new InsetsCompat(left, top, right, bottom);
    }

    /**
     * Creates a new instance from the given android.graphics.Insets instance.
     *
     * @param insets an android.graphics.Insets instance
     * @return a {@link InsetsCompat} instance with the appropriate values
     */
    public static InsetsCompat fromInsets(Insets insets) {
        return of(insets.left,
                insets.top,
                insets.right,
                insets.bottom);
    }

    /**
     * Converts this insets instance to an android.graphics.Insets instance
     *
     */
    public final Insets toInsets() {
        return Insets.of(left, top, right, bottom);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match; with a final class this equals an instanceof check.
        if (o != null && InsetsCompat.class == o.getClass()) {
            InsetsCompat insets = (InsetsCompat) o;
            return bottom == insets.bottom
                    && left == insets.left
                    && right == insets.right
                    && top == insets.top;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier hash; overflow just wraps. For example, (1,2,3,4) gives
        // ((1*31+2)*31+3)*31+4 = 31810.
        return (((((left * 31) + top) * 31) + right) * 31) + bottom;
    }

    @Override
    public final String toString() {
        // The prefix reads "Insets", not the class name.
        return "Insets{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }
}
