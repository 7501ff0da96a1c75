package app.lambdas;

import app.cloud.DailyStore;
import app.cloud.FirstSeenState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lazy factories chosen by kind. Kind 14: the learner's first-seen/active/trend week state of a
 * DailyStore, read from its learner file (core/learner.json beside the report directory).
 */
public final class ContextFactory extends Lambda implements Function0 {
    public final int kind;
    public final Object target;

    public ContextFactory(int kind, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 14:
                return new FirstSeenState(((DailyStore) target).learnerFile);
            default:
                throw new IllegalStateException("no factory of kind " + kind);
        }
    }
}
