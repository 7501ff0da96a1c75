/*
 * A no-argument function object whose result is chosen by kind: 0 returns null, 1 returns a new
 * single-thread scheduled executor whose threads come from a NamedThreadFactory, and any other
 * kind returns Unit. The three shared instances fix kinds 0, 1 and 2.
 */
package app.cloud;

import ai.quaroren.tajweedformer.core.NamedThreadFactory;

import java.util.concurrent.Executors;

public final class ExecutorFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final ExecutorFactory NULL_FACTORY = new ExecutorFactory(0, 0);
    public static final ExecutorFactory SCHEDULER_FACTORY = new ExecutorFactory(0, 1);
    public static final ExecutorFactory DEFAULT_FACTORY = new ExecutorFactory(0, 2);

    public final int kind;

    public ExecutorFactory(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return null;
            case 1: {
                    // Every call builds a new executor, so each caller owns the one it receives.
                    NamedThreadFactory t = new NamedThreadFactory(3);
                    return Executors.newSingleThreadScheduledExecutor(t);
            }
            default:
                return kotlin.Unit.INSTANCE;
        }
    }
}
