/*
 * Immutable holder for an index with a scale and an offset, all set once in the constructor.
 */
package app.zenbenex;

import java.util.List;

public final class LayoutMetrics {
    public final int index;
    public final float offset;
    public final float scale;

    public LayoutMetrics(int index, float scale, float offset, List list, List otherList) {
        this.index = index;
        this.scale = scale;
        this.offset = offset;
    }
}
