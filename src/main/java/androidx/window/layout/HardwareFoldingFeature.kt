package androidx.window.layout

import androidx.window.core.Bounds as Rect2

/**
 * A folding feature of the window, described by its bounds, its type and its state.
 */
class HardwareFoldingFeature(

    /**
     * The bounding rectangle of the feature within the coordinate space of
     * the window.
     */
    val bounds: Rect2,

    /**
     * The physical type of this feature.
     */
    val type: BackendKind,

    /**
     * The state of the folding feature.
     */
    val state: BackendKind
) {
    init {
        val bLeft = bounds.left
        val bTop = bounds.top
        val bRight = bounds.right
        val bBottom = bounds.bottom
        val isWidthZero = bRight - bLeft == 0
        val isHeightZero = bBottom - bTop == 0
        // One zero dimension is allowed, as in a line-shaped fold. Zero width and zero height
        // together are rejected.
        require(!(isWidthZero && isHeightZero)) { "Bounds must be non zero" }
        // At least one of left or top must be 0. Bounds starting at (0, 100) pass, and bounds
        // starting at (10, 20) throw.
        require(!(bLeft != 0 && bTop != 0)) {
            "Bounding rectangle must start at the top or left window edge for folding features"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This is an exact class check, so it never matches an instance of any other class.
        if (other == null || HardwareFoldingFeature::class.java != other::class.java) return false

        other as HardwareFoldingFeature

        if (bounds != other.bounds) return false
        if (type != other.type) return false
        if (state != other.state) return false

        return true
    }

    /**
     * This uses the same three fields as equals, so equal features hash alike.
     */
    override fun hashCode(): Int {
        var result = bounds.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        return HardwareFoldingFeature::class.java.simpleName +
                " { " + bounds + ", type=" + type + ", state=" + state + " " +
                "}"
    }
}
