/*
 * Implements one two-argument Kotlin function whose behaviour is chosen by the index fixed at
 * construction. Indexes 0 and 1 launch a ProgressContinuation on ZenbenexBridge's coroutine scope,
 * and 5, 6 and 10 handle a credential cancellation signal with a callback. The remaining indexes
 * are fold steps over CoroutineContext elements: joining, counting, string-building and
 * thread-context lookup. Each case casts its arguments to the types it expects, so arguments of
 * the wrong type throw ClassCastException.
 */
package app.platform;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.ThreadContextElement;

/** Two-argument function whose behaviour is selected by opIndex. */
public final class LambdaDispatcher implements Function2 {
    public final int opIndex;

    public LambdaDispatcher(int i) {
        this.opIndex = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Only case 11 reads num, and it stays null when the accumulator is not an Integer.
        Integer num = null;
        switch (opIndex) {

            // done and total arrive as boxed Longs. The event is sent from a launched coroutine,
            // so this returns Unit before the event is delivered.
            case 0: {
                long done = (Long) obj;
                long total = (Long) obj2;
                kotlinx.coroutines.BuildersKt.launch(
                        ZenbenexBridge.coroutineScope,
                        EmptyCoroutineContext.INSTANCE,
                        kotlinx.coroutines.CoroutineStart.DEFAULT,
                        new ProgressContinuation(done, total, null, 0)
                );
                return Unit.INSTANCE;
            }

            // Same as case 0, except that the launched coroutine carries op index 1.
            case 1: {
                long done = (Long) obj;
                long total = (Long) obj2;
                kotlinx.coroutines.BuildersKt.launch(
                        ZenbenexBridge.coroutineScope,
                        EmptyCoroutineContext.INSTANCE,
                        kotlinx.coroutines.CoroutineStart.DEFAULT,
                        new ProgressContinuation(done, total, null, 1)
                );
                return Unit.INSTANCE;
            }

            // Returns the first argument as a Boolean; the element is cast but does not change the
            // result.
            case 2: {
                boolean bool = ((Boolean) obj).booleanValue();
                Boolean bBoolean = Boolean.valueOf(bool);
                CoroutineContext.Element coroutineElement = (CoroutineContext.Element) obj2;
                return bBoolean;
            }

            // Joins the context and the element with CoroutineContext.plus, so an element whose
            // key is already present replaces the old one.
            case 3: {
                CoroutineContext context = (CoroutineContext) obj;
                CoroutineContext.Element coroutineElement = (CoroutineContext.Element) obj2;
                return context.plus(coroutineElement);
            }

            case 4: {
                CoroutineContext context = (CoroutineContext) obj;
                CoroutineContext.Element coroutineElement = (CoroutineContext.Element) obj2;
                return context.plus(coroutineElement);
            }

            // Passes the signal and the callback to
            // CredentialProviderController.cancelOrCallbackExceptionOrResult; a null callback
            // throws first.
            case 5: {
                CancellationSignal cancellationSignal = (CancellationSignal) obj;
                Function0 callback = (Function0) obj2;
                Intrinsics.checkNotNullParameter(callback, "f");
                Set entry = u0.b_2.a;
                androidx.credentials.playservices.controllers.CredentialProviderController.cancelOrCallbackExceptionOrResult(cancellationSignal, callback);
                return Unit.INSTANCE;
            }

            case 6: {
                CancellationSignal cancellationSignal = (CancellationSignal) obj;
                Function0 callback = (Function0) obj2;
                Intrinsics.checkNotNullParameter(callback, "f");
                CredentialProviderPlayServicesImpl.Companion companion = CredentialProviderPlayServicesImpl.Companion;
                companion.getClass();
                // The callback runs only when t0.f_2.a returns false for the signal.
                if (!t0.f_2.a(cancellationSignal)) {
                    callback.invoke();
                }
                return Unit.INSTANCE;
            }

            // Builds a comma-separated list: an empty acc with element A gives "A", then "A" with
            // element B gives "A, B".
            case 7: {
                String string = (String) obj;
                CoroutineContext.Element coroutineElement = (CoroutineContext.Element) obj2;
                Intrinsics.checkNotNullParameter(string, "acc");
                Intrinsics.checkNotNullParameter(coroutineElement, "element");
                return string.length() == 0 ? coroutineElement.toString() : string + ", " + coroutineElement;
            }

            case 8: {
                // Adds an element to the context while keeping any interceptor outermost.
                CoroutineContext context = (CoroutineContext) obj;
                CoroutineContext.Element coroutineElement = (CoroutineContext.Element) obj2;
                Intrinsics.checkNotNullParameter(context, "acc");
                Intrinsics.checkNotNullParameter(coroutineElement, "element");
                // Example: acc = [Job, Dispatcher] and element = Name. Removing Name's key leaves
                // both, the interceptor is Dispatcher and left is Job, so the result is ((Job,
                // Name), Dispatcher).
                CoroutineContext removed = context.minusKey(coroutineElement.getKey());
                if (removed == EmptyCoroutineContext.INSTANCE) return coroutineElement;

                ContinuationInterceptor interceptor = (ContinuationInterceptor) removed.get(ContinuationInterceptor.Key);
                if (interceptor == null) return new kotlin.coroutines.CombinedContext(removed, coroutineElement);

                CoroutineContext left = removed.minusKey(ContinuationInterceptor.Key);
                if (left == EmptyCoroutineContext.INSTANCE) return new kotlin.coroutines.CombinedContext(coroutineElement, interceptor);

                return new kotlin.coroutines.CombinedContext(new kotlin.coroutines.CombinedContext(left, coroutineElement), interceptor);
            }

            // Counting step: each element adds one to whatever Integer is passed in.
            case 9: {
                int n = ((Integer) obj).intValue();
                CoroutineContext.Element coroutineElement = (CoroutineContext.Element) obj2;
                return Integer.valueOf(n + 1);
            }

            case 10: {
                CancellationSignal cancellationSignal = (CancellationSignal) obj;
                Function0 callback = (Function0) obj2;
                Intrinsics.checkNotNullParameter(callback, "f");
                CredentialProviderPlayServicesImpl.Companion companion = CredentialProviderPlayServicesImpl.Companion;
                companion.getClass();
                if (!t0.f_2.a(cancellationSignal)) {
                    callback.invoke();
                }
                return Unit.INSTANCE;
            }

            case 11: {
                CoroutineContext.Element coroutineElement = (CoroutineContext.Element) obj2;
                // Only ThreadContextElements count; any other element passes the accumulator
                // through unchanged.
                if (!(coroutineElement instanceof ThreadContextElement)) return obj;
                if (obj instanceof Integer) num = (Integer) obj;
                int n = num != null ? num.intValue() : 1;
                // An accumulator of 0 returns the first element itself. At the next
                // ThreadContextElement that element is not an Integer, so it counts as 1 and the
                // step returns 2.
                return n == 0 ? coroutineElement : Integer.valueOf(n + 1);
            }

            case 12: {
                ThreadContextElement step = (ThreadContextElement) obj;
                CoroutineContext.Element coroutineElement = (CoroutineContext.Element) obj2;
                // Keeps the first ThreadContextElement seen: once step is set, it is returned for
                // every later element.
                if (step != null) return step;
                return coroutineElement instanceof ThreadContextElement ? (ThreadContextElement) coroutineElement : null;
            }

            default: {
                // kotlinx's fold step over its package-private ThreadState (ThreadContextKt.updateState),
                // which Java cannot reach: this kind takes (context, countOrElement) instead and runs
                // that fold through the public updateThreadContext, returning the state to restore.
                Object predictor = kotlinx.coroutines.internal.ThreadContextKt.updateThreadContext((CoroutineContext) obj, obj2);
                return predictor;
            }
        }
    }
}
