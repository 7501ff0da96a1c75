/*
 * Holds one shared list of minutes: 10, 20, 40 and 60.
 */
package app.audio2;

import java.util.List;

public abstract class ReaskIntervals {
    public static final List<Integer> MINUTES = kotlin.collections.CollectionsKt.listOf(new Integer[]{10, 20, 40, 60});
}
