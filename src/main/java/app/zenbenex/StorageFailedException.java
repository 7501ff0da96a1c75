package app.zenbenex;

import gd.Intrinsics;
import rc.Pair;

public final class StorageFailedException extends DetailedException {
    /**
     * Error code "storage_failed", with detail stored under the key "detail" and exc kept as the
     * cause.
     */
    public StorageFailedException(String detail, Exception exc) {
        super("storage_failed", sc.w_2.J(new Pair("detail", detail)), exc);
        Intrinsics.e(detail, "detail");
    }
}
