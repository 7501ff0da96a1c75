package app.zenbenex;

import gd.Intrinsics;

public final class BackendIndexed extends BackendBase {
    public final int index;

    /**
     * backend must be non-null, but only index is kept.
     */
    public BackendIndexed(ZenbenexBackend backend, int index) {
        super();
        Intrinsics.e(backend, "backend");
        this.index = index;
    }
}
