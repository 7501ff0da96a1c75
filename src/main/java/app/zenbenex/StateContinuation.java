/*
 * Keeps the state of ModelLoader.execute across a suspension. On resume it stores the result, sets
 * the top bit of labelBits as a resume mark, and calls execute again with a null first argument.
 */
package app.zenbenex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public ModelLoader cachedState;
    public int labelBits;
    public final ModelLoader machine;
    public Object result;

    public StateContinuation(ModelLoader modelLoader, ContinuationImpl continuation) {
        super(continuation);
        this.machine = modelLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.machine.execute(null, this);
    }
}
