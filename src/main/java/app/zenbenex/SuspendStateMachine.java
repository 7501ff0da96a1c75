/*
 * Continuation for ModelClient.downloadWithLock: each resume stores the incoming result and calls
 * that method again on host, passing null and this object.
 */
package app.zenbenex;

public final class SuspendStateMachine extends kotlin.coroutines.jvm.internal.ContinuationImpl
{
    public ModelClient collector;
    public Object savedState;
    public int suspendFlags;
    public kotlinx.coroutines.sync.Mutex owner;
    public ModelClient delegate;
    public Object suspendResult;
    
    public final ModelClient host;
    
    public SuspendStateMachine(final ModelClient host, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.host = host;
    }
    
    @Override
    public final Object invokeSuspend(Object invokeSuspend) throws ZenbenexError {
        this.suspendResult = invokeSuspend;
        // OR sets the sign bit and leaves the lower bits of suspendFlags as they were.
        this.suspendFlags |= Integer.MIN_VALUE;
        invokeSuspend = this.host.downloadWithLock(null, this);
        return invokeSuspend;
    }
}
