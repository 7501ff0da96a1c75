// Stand-in for the coroutine body of androidx's BroadcastReceiver.goAsync(scope, block) helper, under the name
// its callers use: it runs in the given scope and always finishes the pending broadcast, then cancels the scope.
package app.tasks;

import android.content.BroadcastReceiver;

import flows.FlowOptions;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Unlike the real helper, which runs its block first, this only finishes the pending broadcast
 * (skipped when null) and then cancels the scope; options is never read.
 */
public class AsyncReceiverJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FlowOptions options;
    public final CoroutineScope scope;
    public final BroadcastReceiver.PendingResult pendingResult;

    public AsyncReceiverJob(FlowOptions options, CoroutineScope scope, BroadcastReceiver.PendingResult pendingResult, Continuation completion) {
        super(2, completion);
        this.options = options;
        this.scope = scope;
        this.pendingResult = pendingResult;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new AsyncReceiverJob(options, scope, pendingResult, completion);
    }

    @Override
    public Object invoke(Object receiver, Object completion) {
        return ((AsyncReceiverJob) create(receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            if (pendingResult != null) {
                pendingResult.finish();
            }
        } finally {
            CoroutineScopeKt.cancel(scope, null);
        }
        return Unit.INSTANCE;
    }
}
