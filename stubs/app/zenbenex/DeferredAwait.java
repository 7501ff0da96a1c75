// Stand-in for kind 8 of the R8-merged suspend lambdas in app/zenbenex/WidgetRefreshTask.kt (which cannot compile as
// Kotlin): the block `{ deferred.await() }` that TaskCoroutine kind 7 runs blocking until the deferred completes.
package app.zenbenex;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Deferred;

public final class DeferredAwait extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Deferred deferred;
    public int label;

    public DeferredAwait(Deferred deferred, Continuation completion, int kind) {
        super(2, completion);
        this.deferred = deferred;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new DeferredAwait(deferred, completion, 8);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((DeferredAwait) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        if (label == 0) {
            label = 1;
            Object value = deferred.await(this);
            if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return value;
            }
            return value;
        }
        return result;
    }
}
