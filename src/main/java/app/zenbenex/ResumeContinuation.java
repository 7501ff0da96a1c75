/*
 * Saves the state of ModelClient.ensureSession between suspensions and, when resumed, re-enters
 * that method with itself.
 */
package app.zenbenex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation frame for a `ModelClient` suspending function,
 * carrying the controller reference and resume bookkeeping.
 */
public final class ResumeContinuation extends ContinuationImpl {
    public ModelClient caller;
    public kotlinx.coroutines.sync.Mutex frame;
    public int labelBits;
    public ModelClient owner;
    public ae.a_2 ownerState;
    public Object result;
    public final ModelClient machine;

    public ResumeContinuation(ModelClient modelClient, ContinuationImpl continuation) {
        super(continuation);
        this.machine = modelClient;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        // Stores the resumed value so ensureSession can read it when it re-enters.
        this.result = obj;
        // Setting the top bit marks the frame as resuming while the state number stays in the
        // lower bits.
        this.labelBits |= Integer.MIN_VALUE;
        return this.machine.ensureSession(this);
    }
}
