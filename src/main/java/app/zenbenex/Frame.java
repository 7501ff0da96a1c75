/*
 * Holds a width, a height and an extras map; EMPTY is one shared 0 by 0 frame with an empty map.
 */
package app.zenbenex;

import java.util.Map;

public final class Frame {
    public static final Frame EMPTY;
    public final int width;
    public final int height;
    public final Object extras;

    static {
        EMPTY = new Frame(0, 0, kotlin.collections.MapsKt.emptyMap());
    }

    public Frame(int width, int height, Map map) {
        this.width = width;
        this.height = height;
        this.extras = map;
    }
}
