/*
 * Error with code runtime_unsupported whose details map holds the given detail and
 * Requirements.requirementText under minimum.
 */
package app.zenbenex;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RuntimeUnsupportedException extends DetailedException {
    public RuntimeUnsupportedException(String detail) {
        super("runtime_unsupported", MapsKt.mapOf(new Pair[]{new Pair("detail", requireDetail(detail)), new Pair("minimum", Requirements.requirementText)}), null, 4);
    }

    // validates the argument before the superclass constructor runs
    private static String requireDetail(String detail) {
        Intrinsics.checkNotNullParameter(detail, "detail");
        return detail;
    }
}
