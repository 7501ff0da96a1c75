/*
 * Session event carrying only an index; the backend argument must be non-null but is not kept.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;

public final class BackendIndexed extends SessionEvent {
    public final int index;

    public BackendIndexed(ZenbenexBackend backend, int index) {
        super();
        Intrinsics.checkNotNullParameter(backend, "backend");
        this.index = index;
    }
}
