package app.zenbenex;

import gd.Intrinsics;
import sc.MapsKt;
import unnamed.Helpers;

public final class InvalidArgumentException extends DetailedException {
    public InvalidArgumentException(String name, String detail) {
        super("invalid_argument", MapsKt.J(new rc.Pair("detail", buildMessage(name, detail))), null, 4);
    }

    private static String buildMessage(String name, String detail) {
        Intrinsics.checkNotNullParameter(detail, "detail");
        // An empty detail yields just the name; e.g. "rate" with "must be positive" gives "rate
        // (must be positive)".
        return Helpers.concatPair(name, detail.length() == 0 ? "" : Helpers.concatThreeStrings(" (", detail, ")"));
    }
}
