/*
 * Exception with code "engine_failed" that stores a non-null detail string under the "detail" key
 * and keeps the CoreException as its cause.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class EngineFailedException extends DetailedException {
    public EngineFailedException(String detail, CoreException cause) {
        super("engine_failed", MapsKt.mapOf(new Pair("detail", requireDetail(detail))), cause);
    }

    /**
     * Runs before the superclass constructor gets its map, so a null detail fails before the
     * exception is built.
     */
    private static String requireDetail(String detail) {
        Intrinsics.checkNotNullParameter(detail, "detail");
        return detail;
    }
}
