/*
 * Holds one process-wide single-thread scheduled executor, so tasks submitted to it never run
 * concurrently with each other.
 */
package app.cloud;

import ai.quaroren.tajweedformer.core.NamedThreadFactory;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class Scheduler {
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(2));
}
