/*
 * Error with code storage_failed that carries the detail text under key detail and the given
 * exception as its cause.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

public final class StorageFailedException extends DetailedException {
    public StorageFailedException(String detail, Exception exc) {
        super("storage_failed", kotlin.collections.MapsKt.mapOf(new Pair("detail", detail)), exc);
        Intrinsics.checkNotNullParameter(detail, "detail");
    }
}
