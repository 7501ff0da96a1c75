package androidx.window.layout

import androidx.core.view.WindowInsetsCompat
import androidx.window.core.Bounds as Rect2

/**
 * Metrics of a window: its bounds and the window insets associated with it.
 */
class WindowMetrics internal constructor(

    /**
     * The window bounds.
     */
    val bounds: Rect2,

    /**
     * The [WindowInsetsCompat] associated with these window metrics.
     */
    val windowInsetsCompat: WindowInsetsCompat
) {
    /**
     * Two metrics are equal only when both the bounds and the insets are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || WindowMetrics::class.java != other::class.java) return false

        other as WindowMetrics

        if (bounds != other.bounds) return false
        if (windowInsetsCompat != other.windowInsetsCompat) return false

        return true
    }

    /**
     * This combines the same two fields as equals, in the same order, to keep hashing consistent.
     */
    override fun hashCode(): Int {
        var result = bounds.hashCode()
        result = 31 * result + windowInsetsCompat.hashCode()
        return result
    }

    override fun toString(): String =
        "WindowMetrics( bounds=" + bounds + ", windowInsetsCompat=" +
                windowInsetsCompat + ")"
}
