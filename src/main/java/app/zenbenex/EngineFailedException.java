package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreException;
import gd.Intrinsics;
import sc.MapsKt;

public final class EngineFailedException extends DetailedException {
    public EngineFailedException(String detail, CoreException cause) {
        super("engine_failed", MapsKt.J(new rc.Pair("detail", requireDetail(detail))), cause);
    }

    /**
     * This runs before the base constructor, so a null detail fails first.
     */
    private static String requireDetail(String detail) {
        Intrinsics.checkNotNullParameter(detail, "detail");
        return detail;
    }
}
