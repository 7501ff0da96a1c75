/*
 * Packs ten coroutine bodies into one suspend lambda, chosen by kind. The bodies run a recognition
 * step on a model's engine, make two task-id operations, read a file path from a content URI, open
 * a URL connection, compare two states, prune or delete preference entries, bridge a suspend block
 * to a blocking caller, and run a blocking block that cancellation can interrupt. invoke builds a
 * fresh instance through create and runs its invokeSuspend with Unit. Each body returns its result
 * directly, with no suspension state kept between calls.
 */
package app.zenbenex;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.prefs.PreferenceKeys;

import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineScope;

// Merged coroutine bodies; kind selects which one runs.
public final class TaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Selects the body in invoke, create and invokeSuspend; kinds 9 and 7 come from the
    * two-argument constructors, and the others come from the kind parameter.
    */
   public final int kind;
   /**
    * Holds the per-kind input, such as a model, a task id, a URI, a proxy, a state, a name set, a
    * name list or a block, and each branch casts it.
    */
   public final Object captured;
   /**
    * Not final, because create sets it after construction for kinds 5 to 9, where it holds the
    * value passed to invoke.
    */
   public Object receiver;

   /**
    * Kind 9: captured is the blocking block, and receiver stays null until create gives the copy
    * its scope.
    */
   public TaskCoroutine(Function0 block, Continuation completion) {
      super(2, completion);
      this.kind = 9;
      this.captured = block;
   }

   /**
    * Each call builds a new instance, so this one can be reused; kind 8 discards its body's result
    * and returns Unit.
    */
   @Override
   public final Object invoke(Object value, Object continuation) {
      switch (this.kind) {
         case 0: {
            TaskCoroutine coroutine = (TaskCoroutine) this.create((CoroutineScope) value, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            return coroutine.invokeSuspend(unit);
         }
         case 1: {
            TaskCoroutine coroutine = (TaskCoroutine) this.create((CoroutineScope) value, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            return coroutine.invokeSuspend(unit);
         }
         case 2: {
            TaskCoroutine coroutine = (TaskCoroutine) this.create((CoroutineScope) value, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            return coroutine.invokeSuspend(unit);
         }
         case 3: {
            TaskCoroutine coroutine = (TaskCoroutine) this.create((CoroutineScope) value, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            return coroutine.invokeSuspend(unit);
         }
         case 4: {
            TaskCoroutine coroutine = (TaskCoroutine) this.create((CoroutineScope) value, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            return coroutine.invokeSuspend(unit);
         }
         case 5: {
            TaskCoroutine coroutine = (TaskCoroutine) this.create((c1.r0_2) value, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            return coroutine.invokeSuspend(unit);
         }
         case 6: {
            TaskCoroutine coroutine = (TaskCoroutine) this.create((f1.b_2) value, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            return coroutine.invokeSuspend(unit);
         }
         case 7: {
            TaskCoroutine coroutine = (TaskCoroutine) this.create((CoroutineScope) value, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            return coroutine.invokeSuspend(unit);
         }
         case 8: {
            TaskCoroutine coroutine = (TaskCoroutine) this.create((f1.b_2) value, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         default: {
            TaskCoroutine coroutine = (TaskCoroutine) this.create((CoroutineScope) value, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            return coroutine.invokeSuspend(unit);
         }
      }
   }

   /**
    * Kinds 0 to 4 ignore value and copy both fields; kinds 5 to 9 keep captured and take value as
    * the new receiver.
    */
   @Override
   public final Continuation create(Object value, Continuation completion) {
      switch (this.kind) {
         case 0:
            return new TaskCoroutine((RecognitionStep) this.receiver, (Model) this.captured, completion, 0);
         case 1:
            return new TaskCoroutine((k5.i0_2) this.receiver, (String) this.captured, completion, 1);
         case 2:
            return new TaskCoroutine((b6.f0) this.receiver, (String) this.captured, completion, 2);
         case 3:
            return new TaskCoroutine((Context) this.receiver, (Uri) this.captured, completion, 3);
         case 4:
            return new TaskCoroutine((URL) this.receiver, (Proxy) this.captured, completion, 4);
         case 5: {
            TaskCoroutine coroutine = new TaskCoroutine((c1.r0_2) this.captured, completion, 5);
            coroutine.receiver = value;
            return coroutine;
         }
         case 6: {
            TaskCoroutine coroutine = new TaskCoroutine((Set) this.captured, completion, 6);
            coroutine.receiver = value;
            return coroutine;
         }
         case 7: {
            TaskCoroutine coroutine = new TaskCoroutine((Function2) this.captured, completion);
            coroutine.receiver = value;
            return coroutine;
         }
         case 8: {
            TaskCoroutine coroutine = new TaskCoroutine((List) this.captured, completion, 8);
            coroutine.receiver = value;
            return coroutine;
         }
         default: {
            TaskCoroutine coroutine = new TaskCoroutine((Function0) this.captured, completion);
            coroutine.receiver = value;
            return coroutine;
         }
      }
   }

   /**
    * result is the resume value, and every body first rethrows it if it carries a failure, so a
    * failed resume never runs the body's work.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      try {
         switch (this.kind) {
            case 0:
               ResultKt.throwOnFailure(result);
               // Passes the model's engine to the step and returns whatever the step returns.
               return ((RecognitionStep) this.receiver).invoke(((Model) this.captured).getEngine());
            case 1:
               ResultKt.throwOnFailure(result);
               // Example: a captured id of 42 is sent as the string taskId=42, and the value read
               // through t.get() is returned.
               return ((k5.i0_2) this.receiver).e((new StringBuilder()).append("taskId=").append((String) this.captured).toString()).t.get();
            case 2: {
               String taskId = (String) this.captured;
               ResultKt.throwOnFailure(result);
               Context context = ((b6.f0) this.receiver).u;
               // Throws if the context was never set, before any task operation is made.
               if (context == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                  throw null;
               }

               k5.c0_2 operation = l5.t_2.f(context).a((new StringBuilder()).append("taskId=").append(taskId).toString());
               Object outcome = operation;

               try {
                  // On success outcome becomes this value. On failure it stays the operation
                  // object for the log message and is then replaced by the boxed return value of
                  // Log.w.
                  outcome = operation.a.t.get();
               } catch (Throwable e) {
                  int logged = Log.w("BackgroundDownloader", (new StringBuilder()).append("Could not kill task wih id ").append(taskId).append(" in operation: ").append(outcome).toString());
                  outcome = new Integer(logged);
               }

               return outcome;
            }
            case 3: {
               ResultKt.throwOnFailure(result);
               String path = null;
               String[] projection = new String[]{"_data"};
               // Asks only for the _data column, with no selection or sort order; a null cursor
               // leaves path null.
               Cursor cursor = ((Context) this.receiver).getContentResolver().query((Uri) this.captured, projection, null, null, null);
               if (cursor != null) {
                  try {
                     // Only the first row is read, so an empty result also returns null.
                     if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                     }
                  } catch (Throwable e) {
                     // On failure the cursor and the error go to closeFinally and the error is
                     // rethrown. The close below runs only when nothing failed.
                     try {
                        throw e;
                     } finally {
                        kotlin.io.CloseableKt.closeFinally(cursor, e);
                     }
                  }

                  cursor.close();
               }

               return path;
            }
            case 4: {
               ResultKt.throwOnFailure(result);
               URL url = (URL) this.receiver;
               Proxy proxy = (Proxy) this.captured;
               Proxy selected;
               // A null proxy means a direct connection through Proxy.NO_PROXY rather than the
               // default proxy selection.
               if (proxy == null) {
                  selected = Proxy.NO_PROXY;
               } else {
                  selected = proxy;
               }

               // openConnection returns an unconnected URLConnection; nothing goes over the
               // network until the caller connects or reads.
               return url.openConnection(selected);
            }
            case 5: {
               ResultKt.throwOnFailure(result);
               c1.r0_2 state = (c1.r0_2) this.receiver;
               // True only when the state is a c1.c_2 whose a is at most the captured state's a:
               // with 3 against 5 it is true, and with 6 against 5 it is false.
               return state instanceof c1.c_2 && state.a <= ((c1.r0_2) this.captured).a;
            }
            case 6: {
               ResultKt.throwOnFailure(result);
               f1.b_2 preferences = (f1.b_2) this.receiver;
               // With no stored name set, the preferences are returned as they came in.
               Set names = (Set) preferences.c(PreferenceKeys.PROVIDER_NAMES);
               if (names != null) {
                  Iterable stored = names;
                  Set allowed = (Set) this.captured;
                  // Collects each stored name that is not in the allowed set: with stored {x, y,
                  // z} and allowed {x}, removed is [y, z].
                  ArrayList removed = new ArrayList<>();
                  for (Object name : stored) {
                     if (!allowed.contains((String) name)) {
                        removed.add(name);
                     }
                  }

                  if (!removed.isEmpty()) {
                     // Edits a copy made with toMutableMap, built only when something is to be
                     // removed.
                     f1.b_2 mutable = new f1.b_2(MapsKt.toMutableMap(preferences.a()), false);
                     f1.d_2 key = PreferenceKeys.PROVIDER_NAMES;
                     Collection remaining;
                     if (removed.isEmpty()) {
                        remaining = CollectionsKt.toSet(stored);
                     } else if (removed instanceof Set) {
                        remaining = new LinkedHashSet<>();
                        for (Object name : stored) {
                           if (!((Set) removed).contains(name)) {
                              remaining.add(name);
                           }
                        }
                     } else {
                        // removed is an ArrayList, so remaining is built here by copying the
                        // stored names and removing the listed ones, which gives {x} in the
                        // example.
                        LinkedHashSet rest = new LinkedHashSet<>((Collection) names);
                        rest.removeAll(removed);
                        remaining = rest;
                     }

                     Intrinsics.checkNotNullParameter(key, "key");
                     // Writes back only the allowed names, under the same key.
                     mutable.d(key, remaining);
                     int size = removed.size();
                     for (int index = 0; index < size; index++) {
                        String name = (String) removed.get(index);
                        // Each pruned name also loses its provider:<name> entry, provider:y and
                        // provider:z in the example, and b is called before each removal.
                        f1.d_2 providerKey = new f1.d_2("provider:" + name);
                        mutable.b();
                        mutable.a.remove(providerKey);
                     }

                     // The edited map is copied again with the second flag set to true, and this
                     // copy replaces the returned preferences.
                     preferences = new f1.b_2(MapsKt.toMutableMap(mutable.a()), true);
                  }
               }

               return preferences;
            }
            case 7: {
               ResultKt.throwOnFailure(result);
               // Reads the caller's interceptor; checkNotNull throws if the scope's context has
               // none.
               CoroutineContext context = ((CoroutineScope) this.receiver).getCoroutineContext();
               kotlin.coroutines.ContinuationInterceptor.Key interceptorKey = kotlin.coroutines.ContinuationInterceptor.Key;
               CoroutineContext.Element element = context.get(interceptorKey);
               Intrinsics.checkNotNull(element);
               kotlin.coroutines.ContinuationInterceptor interceptor = (kotlin.coroutines.ContinuationInterceptor) element;
               Object value = interceptor;
               // Created without a parent job and handed, together with the captured block, to
               // CompletingBlock.
               CompletableDeferred deferred = kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred((kotlinx.coroutines.Job) null);
               // UNDISPATCHED starts the block on this thread at once, up to its first suspension.
               kotlinx.coroutines.CoroutineStart start = kotlinx.coroutines.CoroutineStart.UNDISPATCHED;
               CompletingBlock block = new CompletingBlock(deferred, (Function2) this.captured, null);
               CoroutineContext newContext = kotlinx.coroutines.CoroutineContextKt.newCoroutineContext(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, interceptor);
               kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
               // Default is added only when the built context has no interceptor, so the caller's
               // interceptor normally stays in place.
               CoroutineContext coroutineContext = newContext != dispatcher && newContext.get(interceptorKey) == null ? newContext.plus(dispatcher) : newContext;
               kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(coroutineContext), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, start, block);

               // Each pass blocks on the interceptor until DeferredAwait finishes; an interrupt
               // restarts the wait instead of ending it, and a normal finish returns its value.
               while (!deferred.isCompleted()) {
                  try {
                     // lets the compiler accept the InterruptedException handler
                     if (false) {
                        throw (InterruptedException) null;
                     }

                     value = kotlinx.coroutines.BuildersKt.runBlocking(interceptor, new DeferredAwait(deferred, null, 8));
                  } catch (InterruptedException e) {
                     continue;
                  }

                  return value;
               }

               // Reached when the deferred is already complete at a loop check, before the first
               // wait or after an interrupted one: a failure is rethrown, otherwise the completed
               // value is returned.
               Throwable failure = deferred.getCompletionExceptionOrNull();
               if (failure != null) {
                  throw failure;
               }

               value = deferred.getCompleted();
               return value;
            }
            case 8: {
               f1.b_2 preferences = (f1.b_2) this.receiver;
               ResultKt.throwOnFailure(result);
               Iterable names = (List) this.captured;
               // A null list clears every entry; otherwise each listed name is removed, and a name
               // that is not present changes nothing.
               if (names != null) {
                  for (String name : (Iterable<String>) names) {
                     Intrinsics.checkNotNullParameter(name, "name");
                     f1.d_2 key = new f1.d_2(name);
                     preferences.b();
                     preferences.a.remove(key);
                  }
               } else {
                  preferences.b();
                  preferences.a.clear();
               }

               return Unit.INSTANCE;
            }
            default: {
               ResultKt.throwOnFailure(result);
               // getJob below needs a Job in this context, and without one it throws before the
               // block runs.
               CoroutineContext context = ((CoroutineScope) this.receiver).getCoroutineContext();
               Lambda block = (Lambda) this.captured;

               try {
                  // lets the compiler accept the InterruptedException handler
                  if (false) {
                     throw (InterruptedException) null;
                  }

                  // Cancelling the context's job interrupts this thread while the block runs.
                  Thread thread = Thread.currentThread();
                  // onCancelling is true, so the interrupt fires as soon as cancellation starts;
                  // invokeImmediately is also true, so a job that is already cancelled interrupts
                  // the thread before the block begins.
                  kotlinx.coroutines.DisposableHandle handle = kotlinx.coroutines.JobKt.getJob(context).invokeOnCompletion(true, true, cause -> { thread.interrupt(); return Unit.INSTANCE; });
                  // handle.dispose() runs whether or not the block throws.
                  try {
                     return ((Function0) block).invoke();
                  } finally {
                     handle.dispose();
                     // Clears an interrupt that came too late to stop the block, so it does not
                     // carry into later work on this thread.
                     Thread.interrupted();
                  }
               } catch (InterruptedException e) {
                  // Turns the interrupt into a CancellationException whose cause is the
                  // InterruptedException.
                  throw new CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e);
               }
            }
         }
      } catch (Throwable thrown) {
         // Every failure leaves unwrapped, checked exceptions included.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Kind 7: the block must be a SuspendLambda, or the cast throws ClassCastException.
    */
   public TaskCoroutine(Function2 block, Continuation completion) {
      super(2, completion);
      this.kind = 7;
      this.captured = (SuspendLambda) block;
   }

   /**
    * Used for kinds 0 to 4, which carry a receiver and a captured value from the start.
    */
   public TaskCoroutine(Object receiver, Object captured, Continuation completion, int kind) {
      super(2, completion);
      this.kind = kind;
      this.receiver = receiver;
      this.captured = captured;
   }

   /**
    * Used for kinds 5, 6 and 8, whose receiver is filled in by create.
    */
   public TaskCoroutine(Object captured, Continuation completion, int kind) {
      super(2, completion);
      this.kind = kind;
      this.captured = captured;
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
