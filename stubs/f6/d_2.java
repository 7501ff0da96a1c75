// Stand-in for androidx.work's launchFuture resolver (ListenableFutureKt): runs the suspend block in a scope of
// the given context and settles the completer with its result, failure or cancellation. R8 merged datatransport
// DefaultScheduler's critical section into it too: the (scheduler, context, event, 5) form persists the event.
package f6;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;

import java.util.concurrent.CancellationException;

public class d_2 implements CallbackToFutureAdapter.Resolver, t6.b_2 {
    public final CoroutineContext context;
    public final CoroutineStart start;
    public final Function2 block;
    /** Datatransport DefaultScheduler's critical section (kind 5 of this merged class): persist the event. */
    public final q6.a_2 scheduler;
    public final l6.i_2 transportContext;
    public final l6.h_2 event;
    public final int kind;

    public d_2(q6.a_2 scheduler, l6.i_2 transportContext, l6.h_2 event, int kind) {
        this.context = null;
        this.start = null;
        this.block = null;
        this.scheduler = scheduler;
        this.transportContext = transportContext;
        this.event = event;
        this.kind = kind;
    }

    /** Stores the event with its transport context in the scheduler's event store. */
    @Override
    public Object d() {
        s6.h_2 store = (s6.h_2) scheduler.e;
        synchronized (store) {
            store.events.add(new s6.b_2(store.events.size() + 1, transportContext, event));
        }
        return null;
    }

    public d_2(CoroutineContext context, CoroutineStart start, Function2 block) {
        this.context = context;
        this.start = start;
        this.block = block;
        this.scheduler = null;
        this.transportContext = null;
        this.event = null;
        this.kind = 0;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        Deferred deferred = BuildersKt.async(CoroutineScopeKt.CoroutineScope(context), EmptyCoroutineContext.INSTANCE, start, block);
        deferred.invokeOnCompletion(cause -> {
            if (cause == null) {
                completer.set(deferred.getCompleted());
            } else if (cause instanceof CancellationException) {
                completer.setCancelled();
            } else {
                completer.setException(cause);
            }
            return kotlin.Unit.INSTANCE;
        });
        return deferred;
    }
}
