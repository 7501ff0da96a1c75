/*
 * Coroutine body that forwards a done/total pair to Flutter as a progress event. LambdaDispatcher
 * launches it with op index 0 or 1. The coroutine machinery calls create to make a fresh instance
 * bound to the completion, then invokeSuspend builds the event map and sends it through
 * ZenbenexBridge.scope. The event is delivered only while a listener has set that sink; otherwise
 * it is dropped.
 */
package app.platform;

import java.util.Map;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import io.flutter.plugin.common.EventChannel;

public final class ProgressContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int opIndex;
    public final long done;
    public final long total;

    /**
     * completion is null for the instance the dispatcher launches; create supplies the real one.
     */
    public ProgressContinuation(long done, long total, Continuation completion, int opIndex) {
        super(2, completion);
        this.opIndex = opIndex;
        this.done = done;
        this.total = total;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body directly without suspending: create copies the counts into a new instance,
        // invokeSuspend runs to the end, and Unit is returned.
        switch (this.opIndex) {

            case 0: {
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                Continuation c = (Continuation) obj2;
                ProgressContinuation continuationBase = (ProgressContinuation) create(coroutineScope, c);
                Unit unit = Unit.INSTANCE;
                continuationBase.invokeSuspend(unit);
                return unit;
            }

            default: {
                CoroutineScope c = (CoroutineScope) obj;
                Continuation c2 = (Continuation) obj2;
                ProgressContinuation continuationBase = (ProgressContinuation) create(c, c2);
                Unit unit = Unit.INSTANCE;
                continuationBase.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Each copy keeps done, total and the op index, so the fresh instance sends the same
        // event.
        switch (this.opIndex) {

            case 0: {
                long j = this.total;
                return new ProgressContinuation(this.done, j, completion, 0);
            }

            default: {
                long j2 = this.total;
                return new ProgressContinuation(this.done, j2, completion, 1);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Map map;
        switch (this.opIndex) {

            case 0: {
                Unit a2 = Unit.INSTANCE;
                // A failed resumption result is rethrown here, before anything is sent.
                ResultKt.throwOnFailure(result);
                ZenbenexBridge bridge = ZenbenexBridge.INSTANCE;
                final long done = this.done;
                final long total = this.total;
                // Event shape for done 3 of 10: {type: "progress", done: 3, total: 10}, with the
                // counts as boxed Longs.
                map = kotlin.collections.MapsKt.mapOf(new Pair[]{
                        new Pair("type", "progress"),
                        new Pair("done", new Long(done)),
                        new Pair("total", new Long(total))
                });
                // The static field is read once into a local, so an onCancel that clears it
                // between the check and the call cannot null this reference.
                EventChannel.EventSink scope = ZenbenexBridge.scope;
                if (scope != null) {
                    scope.success(map);
                }
                return a2;
            }

            default: {
                Unit a2 = Unit.INSTANCE;
                // Index 1 sends the same progress event as case 0.
                ResultKt.throwOnFailure(result);
                ZenbenexBridge bridge = ZenbenexBridge.INSTANCE;
                final long done = this.done;
                final long total = this.total;
                map = kotlin.collections.MapsKt.mapOf(new Pair[]{
                        new Pair("type", "progress"),
                        new Pair("done", new Long(done)),
                        new Pair("total", new Long(total))
                });
                EventChannel.EventSink scope = ZenbenexBridge.scope;
                if (scope != null) {
                    scope.success(map);
                }
                return a2;
            }
        }
    }
}
