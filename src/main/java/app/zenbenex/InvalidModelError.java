/*
 * Error with the code "model_invalid" whose map holds the reason under "detail". The map is built
 * in the super call, before the reason's null check runs.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class InvalidModelError extends DetailedException {
    public InvalidModelError(String reason) {
        super("model_invalid", MapsKt.mapOf(new Pair("detail", reason)), null, 4);
        Intrinsics.checkNotNullParameter(reason, "reason");
    }
}
