package app.zenbenex;

import kotlin.Lazy;
import kotlin.LazyKt;

/** Whether an engine without a thread count derives one from the CPU topology under /sys. */
public final class AppScope {
    public static final Lazy<Boolean> scope = LazyKt.lazy(() -> new java.io.File("/sys/devices/system/cpu").isDirectory());

    private AppScope() {
    }
}
