/*
 * Keeps the state of SuspendRunner.runWithTimeoutRetry across a suspension: the L$ fields hold its
 * locals, and label holds its step. invokeSuspend stores the result and calls the method again
 * with this object.
 */
package ai.quaroren.tajweedformer.core;

import app.zenbenex.SessionOpenEvent;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoaderContinuation extends ContinuationImpl {

    public SuspendRunner L$0;
    public StatusHolder L$1;
    public Function2 L$2;
    public int label;
    public final SuspendRunner outer;
    public Object result;

    public LoaderContinuation(SuspendRunner thiz, ContinuationImpl continuation) {
        super(continuation);
        this.outer = thiz;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The set sign bit marks the call as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.outer.runWithTimeoutRetry(null, this);
    }
}
