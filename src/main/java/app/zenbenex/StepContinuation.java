/*
 * Continuation used when Session.process suspends. invokeSuspend records the resumed input, sets
 * the top bit of suspendFlags and runs a fresh ModelLoadTask3 for the owning session, passing
 * itself back in.
 */
package app.zenbenex;

/**
 * Continuation of a suspended {@code Session.process} call; resuming re-enters that method.
 */
public final class StepContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final Session owner;
    public Object pendingResult;
    public Object lastInput;
    public int suspendFlags;

    public StepContinuation(Session owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.lastInput = input;
        // Only the highest bit is set; the lower bits of suspendFlags are kept.
        this.suspendFlags |= Integer.MIN_VALUE;
        return new ModelLoadTask3(owner, 1).run(this);
    }
}
