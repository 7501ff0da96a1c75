/*
 * Exception with code "invalid_argument" whose "detail" entry combines the argument name with an
 * optional explanation.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import unnamed.Helpers;
import kotlin.Pair;

public final class InvalidArgumentException extends DetailedException {
    public InvalidArgumentException(String name, String detail) {
        super("invalid_argument", MapsKt.mapOf(new Pair("detail", buildMessage(name, detail))), null, 4);
    }

    /**
     * A non-empty detail is wrapped as " (detail)" after the name, so "rate" and "too high" give
     * "rate (too high)"; an empty detail leaves just the name.
     */
    private static String buildMessage(String name, String detail) {
        Intrinsics.checkNotNullParameter(detail, "detail");
        return Helpers.concatPair(name, detail.length() == 0 ? "" : Helpers.concatThree(" (", detail, ")"));
    }
}
