/*
 * A suspend lambda that reports whether an int reaches a fixed threshold. Each invoke calls create
 * to get a fresh instance with the int stored in count, then runs invokeSuspend on that instance,
 * which returns a boxed Boolean without suspending. With threshold 3, an input of 2 gives false
 * and an input of 3 gives true.
 */
package app.zenbenex;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class MinCountPredicate extends SuspendLambda implements Function2<Object, Object, Object> {
    public int count;
    public final int threshold;

    public MinCountPredicate(int threshold, Continuation continuation) {
        super(2, continuation);
        this.threshold = threshold;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((MinCountPredicate) this.create(((Number) p1).intValue(), (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        MinCountPredicate t = new MinCountPredicate(this.threshold, continuation);
        t.count = ((Number) obj).intValue();
        return t;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        if (count < this.threshold) {
            return false;
        }
        return true;
    }
}
