/*
 * Builds an invalid_argument DetailedException whose map holds one "detail" entry: "unsupported
 * audio format, " followed by the caller's reason.
 */
package app.zenbenex;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AudioFormatException extends DetailedException {
    public AudioFormatException(final String why) {
        super("invalid_argument", MapsKt.mapOf(new Pair("detail", detailOf(why))), null, 4);
    }

    private static String detailOf(final String why) {
        Intrinsics.checkNotNullParameter(why, "why");
        return "unsupported audio format, ".concat(why);
    }
}
