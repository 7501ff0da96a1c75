/*
 * Creates one shared executor lazily, on first access.
 */
package app.audio2;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class Schedulers {
    public static final Lazy executor = LazyKt.lazy(ConsentTask.SCHEDULER_A);
}
