/*
 * Runs many unrelated coroutine bodies through one SuspendLambda subclass, each chosen by a case
 * number fixed at construction. A call through g first asks k for a fresh instance that copies the
 * captured values, and in some cases the call's argument, into first and second. g then runs
 * n(Unit) on it until the body returns or suspends. n dispatches on caseId, and then on label, to
 * a hand-written state machine; before each suspending call it saves the next resume point in
 * label and parks any needed local, such as a channel iterator, item or task id, in first or
 * second. The bodies are entered with label 0 and resumed only with a label they set themselves;
 * any other label throws IllegalStateException.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package ai.quaroren.tajweedformer.core

import android.content.Context
import kotlin.throwOnFailure
import android.content.Intent
import android.content.SharedPreferences
import android.os.BaseBundle
import android.os.Bundle
import android.util.Log
import app.zenbenex.WidgetRefreshTask
import app.zenbenex.SessionOpenTask
import app.zenbenex.ModelClient
import app.zenbenex.SessionStep
import app.tasks.c3_2
import app.tasks.d4_2
import app.tasks.e1_2
import app.tasks.e3_2
import app.tasks.g2_2
import app.tasks.g3_2
import app.tasks.g4_2
import app.tasks.h1_2
import app.tasks.o2_2
import app.tasks.r1_2
import app.tasks.r2_2
import app.tasks.u2_2
import app.tasks.y4_2
import app.tasks.z4_2
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.NonCancellable

// Several suspend lambdas share this class; caseId selects the body that runs.
class SuspendContinuation : kotlin.coroutines.jvm.internal.SuspendLambda, Function2<Any?, Any?, Any?> {

    /**
     * Resume point of the state machine: 0 on the first entry, then set just before each
     * suspending call to the value under which n continues once the call completes. Bodies reject
     * any label they never set.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed for the life of the instance. It picks both which captures k copies into a new
     * instance and which branch of n runs. k maps any value above 28 to 29, the channel-flow body
     * at the end of n.
     */
    @JvmField
    val caseId: Int

    /**
     * Usually the second captured value. Several bodies also use it to keep a local across a
     * suspension: the task id in case 8, the scope in case 9 and the current item in cases 14 and
     * 15.
     */
    @JvmField
    var second: Any? = null

    /**
     * Either the first captured value or, for cases 7, 16, 18, 21, 22, 28 and 29, the argument k
     * received. Channel-draining bodies overwrite it with their iterator before every suspension,
     * because Kotlin locals do not survive a return of COROUTINE_SUSPENDED.
     */
    @JvmField
    var first: Any? = null

    /**
     * Takes the arity explicitly and captures nothing. k uses it with arity 2 for cases 8, 9, 14
     * and 15, whose bodies read only static channels and maps. Case 9 then stores its scope
     * argument in second.
     */
    constructor(arity: Int, completion: kotlin.coroutines.Continuation<Any?>?, caseId: Int) : super(arity, completion) {
        this.caseId = caseId
    }

    /**
     * Wraps another suspend lambda and fixes caseId to 22, the copy-then-transform body. The cast
     * means a block that is not a SuspendLambda fails with ClassCastException here, at
     * construction.
     */
    constructor(block: Function2<Any?, Any?, Any?>?, completion: kotlin.coroutines.Continuation<Any?>?) : super(2, completion) {
        caseId = 22
        second = block as kotlin.coroutines.jvm.internal.SuspendLambda?
    }

    /**
     * Stores both captures as given. k uses it for cases whose bodies read two values from first
     * and second.
     */
    constructor(first: Any?, second: Any?, completion: kotlin.coroutines.Continuation<Any?>?, caseId: Int) : super(2, completion) {
        this.caseId = caseId
        this.first = first
        this.second = second
    }

    /**
     * Captures only second; first stays null until k assigns the invocation argument to it for the
     * cases that need one.
     */
    constructor(second: Any?, completion: kotlin.coroutines.Continuation<Any?>?, caseId: Int) : super(2, completion) {
        this.caseId = caseId
        this.second = second
    }

    /**
     * Handles a widget action broadcast from the Intent held in first. It requires an extras
     * bundle, a nested parameters bundle, a callback class name and a widget id. It copies each
     * parameter into a map, adds the checked flag when present, loads the named class reflectively
     * and checks its type. Every failure except cancellation is collected in failure and written
     * to the error log, so the coroutine itself completes with Unit rather than failing.
     */
    private fun runActionCallback(result: Any?): Any? {
        val intent = first as Intent
        val state = label
        // Both branches either return early or yield the Throwable to log. A label other than 0 or
        // 1 throws straight away and is not logged.
        val failure: Throwable = if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // Resuming at label 1 returns Unit on success. A failed result is rethrown, caught and
            // logged, except CancellationException, which keeps propagating so cancellation is not
            // hidden in a log entry.
            try {
                result.throwOnFailure()
                return Unit
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e
            }
        } else {
            result.throwOnFailure()
            try {
                val extras: Bundle = intent.extras
                    ?: throw IllegalArgumentException("The intent must have action parameters extras.")
                val parameters: BaseBundle = extras.getBundle("ActionCallbackBroadcastReceiver:parameters")
                    ?: throw IllegalArgumentException("The intent must contain a parameters bundle using extra: ActionCallbackBroadcastReceiver:parameters")
                // The map is filled from the bundle. A null value removes its key instead of
                // storing null; for example, parameters {a=1, b=null} leave a mapped to 1 and b
                // absent.
                val parameterMap = z4.a_2.z().a
                for (key in parameters.keySet()) {
                    val parameterKey = l1.a_2(key)
                    val value = parameters.get(key)
                    parameterMap.get(parameterKey)
                    if (value == null) {
                        parameterMap.remove(parameterKey)
                        continue
                    }
                    parameterMap.put(parameterKey, value)
                }
                // The checked flag is copied only when the extra exists. getBoolean returns false
                // for a missing key, so without this test a missing flag would read as unchecked.
                if (extras.containsKey("android.widget.extra.CHECKED")) {
                    val checkedKey = n1.d_2.a
                    val checked = extras.getBoolean("android.widget.extra.CHECKED")
                    parameterMap.get(checkedKey)
                    parameterMap.put(checkedKey, checked)
                }
                // A missing class name throws here, before the widget id is checked. The caller
                // therefore sees the first missing extra in this order: extras, parameters, class
                // name, widget id.
                val className = extras.getString("ActionCallbackBroadcastReceiver:callbackClass")
                    ?: throw IllegalArgumentException("The intent must contain a work class name string using extra: ActionCallbackBroadcastReceiver:callbackClass")
                // Presence is tested explicitly because getInt returns 0 for a missing key, and 0
                // would pass unnoticed as an id.
                if (!intent.hasExtra("ActionCallbackBroadcastReceiver:appWidgetId")) {
                    throw IllegalArgumentException("To update the widget, the intent must contain the AppWidgetId integer using extra: ActionCallbackBroadcastReceiver:appWidgetId")
                }
                extras.getInt("ActionCallbackBroadcastReceiver:appWidgetId")
                // label becomes 1 before the reflective work, so a resume after this point takes
                // the label 1 branch above.
                this.label = 1
                val callbackType = n1.a_2::class.java
                // Class.forName throws ClassNotFoundException for an unknown name. Like the type
                // check below, that failure is caught and logged, not rethrown.
                val callbackClass = Class.forName(className)
                // The loaded class must be assignable to the type in callbackType; otherwise the
                // IllegalStateException thrown here ends in the log.
                if (!callbackType.isAssignableFrom(callbackClass)) {
                    throw IllegalStateException("Provided class must implement ActionCallback.")
                }
                kotlin.jvm.internal.Intrinsics.checkNotNull(
                    callbackClass.getDeclaredConstructor().newInstance(),
                    "null cannot be cast to non-null type androidx.glance.appwidget.action.ActionCallback"
                )
                throw ClassCastException()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e
            }
        }
        Log.e("GlanceAppWidget", "Error in Glance App Widget", failure)
        return Unit
    }

    /**
     * Waits 1000 ms, logs a warning and then offers o5.b_2(7) to the producer stored in second.
     * trySend does not suspend, and its result is ignored, so a closed or full channel leaves the
     * value undelivered without throwing here.
     */
    private fun notifyConstraintsNotMet(result: Any?): Any? {
        when (label) {
            0 -> {
                result.throwOnFailure()
                // label is set before the delay so that a resumed delay skips straight to the log
                // and send below instead of waiting again.
                this.label = 1
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                if (kotlinx.coroutines.DelayKt.delay(1000L, this) === suspended) {
                    return suspended
                }
            }
            1 -> result.throwOnFailure()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        k5.w_2.e().a(
            o5.l_2.a,
            "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms"
        )
        val producer = second as kotlinx.coroutines.channels.ProducerScope<Any?>?
        val notMet = o5.b_2(7)
        (producer as kotlinx.coroutines.channels.SendChannel<Any?>).trySend(notMet)
        return Unit
    }

    /**
     * Registers a listener built from the controller in second and the producer in first. It then
     * keeps the producer open with awaitClose until the channel is closed or the coroutine
     * cancelled. The unregister block built just before awaitClose is the one awaitClose runs at
     * that point.
     */
    private fun observeNetworkCallbacks(result: Any?): Any? {
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.throwOnFailure()
                val producer = first as kotlinx.coroutines.channels.ProducerScope<Any?>?
                val controller = second as p5.b_2
                val listener = p5.a_2(controller, producer)
                val tracker = controller.a
                // Registration happens under tracker.c. The add, the size check and the first
                // state read are therefore not interleaved with another thread registering at the
                // same time.
                synchronized(tracker.c) {
                    // add returns false when the listener is already in tracker.d; such a
                    // duplicate gets no initial state and triggers nothing.
                    if (tracker.d.add(listener)) {
                        // Only when the set grows from empty to one entry is the initial state
                        // read into tracker.e, logged and tracker.c() called. Later listeners
                        // reuse the cached tracker.e.
                        if (tracker.d.size == 1) {
                            tracker.e = tracker.a()
                            k5.w_2.e().a(q5.f_2.a, tracker.javaClass.simpleName + ": initial state = " + tracker.e)
                            tracker.c()
                        }
                        // Each newly added listener immediately receives the current state, so a
                        // collector does not wait for the next change to get a first value.
                        listener.a(tracker.e)
                    }
                }
                // The block built from the controller and the listener goes to awaitClose together
                // with the producer.
                val unregister = he.j_2(2, second as p5.b_2?, listener)
                this.label = 1
                // awaitClose suspends until the producer's channel closes or its coroutine is
                // cancelled. With label 1, resuming only rethrows a failure and returns Unit.
                if (kotlinx.coroutines.channels.ProduceKt.awaitClose(producer, unregister, this) === suspended) {
                    return suspended
                }
            }
            1 -> result.throwOnFailure()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    /**
     * Entry point used when the lambda is invoked. k builds a fresh instance for this call and
     * n(Unit) runs it up to its first suspension or its end, so the result is either the body's
     * value or COROUTINE_SUSPENDED. Case 26 returns Unit whatever n gives back; its body has no
     * suspending call. Any caseId outside the listed sets, meaning 28 and up, treats the argument
     * as a ProducerScope.
     */
    override fun g(argument: Any?, completion: Any?): Any? {
        when (caseId) {
            16 -> return (k(argument as c1.i_2?, completion as kotlin.coroutines.Continuation<Any?>?) as SuspendContinuation).n(Unit)
            18 -> return (k(argument as c1.l0_2?, completion as kotlin.coroutines.Continuation<Any?>?) as SuspendContinuation).n(Unit)
            21, 22 -> return (k(argument as f1.b_2?, completion as kotlin.coroutines.Continuation<Any?>?) as SuspendContinuation).n(Unit)
            26 -> {
                val continuation = k(argument as kotlinx.coroutines.CoroutineScope?, completion as kotlin.coroutines.Continuation<Any?>?) as SuspendContinuation
                val unit = Unit
                continuation.n(unit)
                return unit
            }
            in 0..15, 17, 19, 20, 23, 24, 25, 27 ->
                return (k(argument as kotlinx.coroutines.CoroutineScope?, completion as kotlin.coroutines.Continuation<Any?>?) as SuspendContinuation).n(Unit)
            else -> return (k(argument as kotlinx.coroutines.channels.ProducerScope<Any?>?, completion as kotlin.coroutines.Continuation<Any?>?) as SuspendContinuation).n(Unit)
        }
    }

    /**
     * Creates the instance that actually runs, leaving this one untouched so the lambda can be
     * invoked again. Most cases copy first and second with casts to their expected types. Cases 7,
     * 16, 18, 21, 22, 28 and 29 also store the argument in first, case 9 stores it in second, and
     * cases 8, 14 and 15 capture nothing.
     */
    override fun k(value: Any?, completion: kotlin.coroutines.Continuation<Any?>?): kotlin.coroutines.Continuation<Any?> {
        when (caseId) {
            0 -> return SuspendContinuation(first as PollingHost?, second as PendingItem?, completion, 0)
            1 -> return SuspendContinuation(first as ModelClient?, second as Function2<Any?, Any?, Any?>?, completion, 1)
            2 -> return SuspendContinuation(first as Function0<Any?>?, second as AtomicReference<*>?, completion, 2)
            3 -> return SuspendContinuation(second as fc.n_2?, completion, 3)
            4 -> return SuspendContinuation(first as b6.f0?, second as SharedPreferences?, completion, 4)
            5 -> return SuspendContinuation(second as r1_2?, completion, 5)
            6 -> return SuspendContinuation(first as kotlin.jvm.internal.Ref.ObjectRef<Any?>?, second as String?, completion, 6)
            7 -> {
                val continuation = SuspendContinuation(second as o2_2?, completion, 7)
                continuation.first = value
                return continuation
            }
            8 -> return SuspendContinuation(2, completion, 8)
            9 -> {
                val continuation = SuspendContinuation(2, completion, 9)
                continuation.second = value
                return continuation
            }
            10 -> return SuspendContinuation(first as d4_2?, second as c3_2?, completion, 10)
            11 -> return SuspendContinuation(first as d4_2?, second as kotlin.jvm.internal.Ref.ObjectRef<Any?>?, completion, 11)
            12 -> return SuspendContinuation(first as Context?, second as c3_2?, completion, 12)
            13 -> return SuspendContinuation(first as Context?, second as kotlin.jvm.internal.Ref.ObjectRef<Any?>?, completion, 13)
            14 -> return SuspendContinuation(2, completion, 14)
            15 -> return SuspendContinuation(2, completion, 15)
            16 -> {
                val continuation = SuspendContinuation(second as List<*>?, completion, 16)
                continuation.first = value
                return continuation
            }
            17 -> return SuspendContinuation(first as Function2<Any?, Any?, Any?>?, second as c1.c_2?, completion, 17)
            18 -> {
                val continuation = SuspendContinuation(second as c1.a0_2?, completion, 18)
                continuation.first = value
                return continuation
            }
            19 -> return SuspendContinuation(second as o9.s?, completion, 19)
            20 -> return SuspendContinuation(first as kotlinx.coroutines.flow.Flow<Any?>?, second as j0.a_2?, completion, 20)
            21 -> {
                val continuation = SuspendContinuation(second as Function2<Any?, Any?, Any?>?, completion, 21)
                continuation.first = value
                return continuation
            }
            22 -> {
                // Uses the block constructor, which fixes caseId at 22, so the copy keeps the
                // copy-then-transform body.
                val continuation = SuspendContinuation((second as kotlin.coroutines.jvm.internal.SuspendLambda?) as Function2<Any?, Any?, Any?>?, completion)
                continuation.first = value
                return continuation
            }
            23 -> return SuspendContinuation(first as k4.k0_2?, second as Function0<Any?>?, completion, 23)
            24 -> return SuspendContinuation(first as Function2<Any?, Any?, Any?>?, second as m4.s?, completion, 24)
            25 -> return SuspendContinuation(first as Function2<Any?, Any?, Any?>?, second as kotlin.jvm.internal.Ref.ObjectRef<Any?>?, completion, 25)
            26 -> return SuspendContinuation(first as Intent?, second as Context?, completion, 26)
            27 -> return SuspendContinuation(first as o5.e_2?, second as kotlinx.coroutines.channels.ProducerScope<Any?>?, completion, 27)
            28 -> {
                val continuation = SuspendContinuation(second as p5.b_2?, completion, 28)
                continuation.first = value
                return continuation
            }
            else -> {
                // Every caseId above 28 lands here and the copy gets caseId 29, so only the
                // channel-flow body can run from this branch.
                val continuation = SuspendContinuation(second as kotlinx.coroutines.flow.internal.ChannelFlow<Any?>?, completion, 29)
                continuation.first = value
                return continuation
            }
        }
    }

    /**
     * Resume entry for every body, called with Unit on the first run and with the suspended call's
     * outcome afterwards. Each branch rethrows a failed result before using it. A branch returns
     * COROUTINE_SUSPENDED to pause and its value to finish.
     */
    public override fun n(result: Any?): Any? {
        val unit: Any = Unit
        val suspended: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        when (caseId) {
            0 -> {
                when (label) {
                    0, 1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Polls isPending every 20 ms. Labels 0 and 1 share this loop, so a resumed delay
                // re-tests the condition. For example, an item that stays pending for 50 ms costs
                // about three delays before the body ends.
                while ((first as PollingHost).isPending(second as PendingItem?)) {
                    label = 1
                    if (kotlinx.coroutines.DelayKt.delay(20L, this) === suspended) {
                        return suspended
                    }
                }
                // Finishes with true once the item is no longer pending; cancellation during the
                // delay ends the body with an exception instead.
                return true
            }

            1 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // coroutineScope returns only after the block and every child it launches
                        // have completed, so this body finishes no earlier than all work started
                        // inside ScopedBlock.
                        val block = ScopedBlock(4, first as ModelClient?, second as Function2<Any?, Any?, Any?>?)
                        label = 1
                        if (kotlinx.coroutines.CoroutineScopeKt.coroutineScope(block, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return unit
            }

            2 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val block = ScopedBlock(5, first as Function0<Any?>?, second as AtomicReference<*>?)
                        label = 1
                        // The scope's result, or the suspension marker, is returned directly.
                        // Resuming at label 1 hands back the result without checking it further.
                        return kotlinx.coroutines.CoroutineScopeKt.coroutineScope(block, this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            3 -> {
                val exceptionJson: String?
                val error: Exception
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Reads a positional argument list: index 0 is the runner key, 1 the
                        // payload, 2 a status position, 3 optional exception JSON and 4 an
                        // optional detail. A short list or a wrong element type throws here, which
                        // lands in the catch and the warnings below.
                        val arguments = (second as fc.n_2).b as List<*>
                        val runnerKey = arguments[0] as String
                        val payload = arguments[1] as String
                        val statusIndex = arguments[2] as Int
                        exceptionJson = arguments[3] as String?
                        error = try {
                            val exception = if (exceptionJson != null) {
                                kotlinx.serialization.json.Json.Default.decodeFromString(e3_2.Companion.serializer() as kotlinx.serialization.DeserializationStrategy<Any?>, exceptionJson) as e3_2?
                            } else {
                                null
                            }
                            val detail = arguments[4] as String?
                            val runner = b6.f0.I.get(runnerKey) as o2_2?
                            if (runner != null) {
                                // The status is taken by position statusIndex; a position outside
                                // g4_2.C throws and is logged like the other errors.
                                val status = g4_2.C.get(statusIndex) as g4_2?
                                first = exceptionJson
                                // The exception JSON is saved in first just before this, so the
                                // warnings after a suspended failure can still print it at label
                                // 1.
                                label = 1
                                if (runner.t(payload, status, exception, detail, this) === suspended) {
                                    return suspended
                                }
                            }
                            // Success and a missing runner both end with null; only failures reach
                            // the logging code below.
                            return null
                        } catch (e: Exception) {
                            e
                        }
                    }
                    1 -> {
                        exceptionJson = first as String?
                        error = try {
                            result.throwOnFailure()
                            return null
                        } catch (e: Exception) {
                            e
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Errors are logged as warnings and swallowed, so the caller always receives null
                // whether the call succeeded or failed.
                Log.w("BackgroundDownloader", "Exception $error")
                Log.w("BackgroundDownloader", "exceptionJson = $exceptionJson")
                error.printStackTrace()
                return null
            }

            4 -> {
                val tasks: Any?
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val applicationContext = (first as b6.f0).u
                        val workManager = l5.t_2.f(applicationContext)
                        val dispatcher = kotlinx.coroutines.Dispatchers.IO
                        // The listing runs inside withContext. When it suspends, the list arrives
                        // as result at label 1 and joins the same emptiness check below.
                        val listTask = b6.e0_2(workManager, null, 0)
                        label = 1
                        // The listing runs on kotlinx.coroutines.Dispatchers.IO. Label 1 is set first so a suspended call
                        // resumes with the list as result.
                        tasks = kotlinx.coroutines.BuildersKt.withContext(dispatcher, listTask, this)
                        if (tasks === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        result.throwOnFailure()
                        tasks = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // The stored preference key is removed only when the listing returns no tasks; a
                // non-empty list leaves it in place.
                if ((tasks as List<*>).isEmpty()) {
                    val lock: ReentrantReadWriteLock = b6.f0.N
                    val preferences = second as SharedPreferences
                    // Give up held read locks while taking the write lock, then restore them.
                    val readLock = lock.readLock()
                    // A ReentrantReadWriteLock cannot upgrade a read hold to the write lock, and
                    // trying would block this thread forever. Read holds are therefore released
                    // first. When the thread already owns the write lock, a nested write acquire
                    // is allowed, so no read holds are released. For example, two read holds mean
                    // two unlocks, the write lock, then two re-locks.
                    val readHoldCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
                    for (i in 0 until readHoldCount) {
                        readLock.unlock()
                    }
                    val writeLock = lock.writeLock()
                    writeLock.lock()
                    try {
                        val editor = preferences.edit()
                        editor.remove("com.bbflight.background_downloader.taskMap.v2")
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so this step does not block on storage.
                        editor.apply()
                    } finally {
                        // Read holds are re-taken before the write lock is released. Downgrading
                        // in this order is allowed, and the thread ends with exactly the holds it
                        // had on entry.
                        for (i in 0 until readHoldCount) {
                            readLock.lock()
                        }
                        writeLock.unlock()
                    }
                }
                return unit
            }

            5 -> {
                val store = second as r1_2
                val iterator: kotlinx.coroutines.channels.ChannelIterator<Any?>
                var hasNext: Any? = null
                var checkNext: Boolean
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Drains store.l one element at a time, calling r1_2.b for each and
                        // waiting for it to finish before asking for the next. The body ends only
                        // when the channel is closed and empty.
                        iterator = (store.l as kotlinx.coroutines.channels.ReceiveChannel<Any?>).iterator()
                        checkNext = false
                    }
                    1 -> {
                        iterator = first as kotlinx.coroutines.channels.ChannelIterator<Any?>
                        result.throwOnFailure()
                        hasNext = result
                        checkNext = true
                    }
                    2 -> {
                        iterator = first as kotlinx.coroutines.channels.ChannelIterator<Any?>
                        result.throwOnFailure()
                        checkNext = false
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // checkNext alternates the two steps: false asks hasNext, which may suspend at
                // label 1, and true takes and handles the element, which may suspend at label 2.
                // Both resume points feed back into this loop.
                while (true) {
                    if (checkNext) {
                        if (!(hasNext as Boolean)) {
                            return unit
                        }
                        val task = iterator.next() as c3_2?
                        first = iterator
                        // The iterator is parked in first before handling the element, because a
                        // suspension at label 2 resumes with no other record of it.
                        label = 2
                        if (r1_2.b(store, task, this) === suspended) {
                            return suspended
                        }
                        checkNext = false
                    } else {
                        first = iterator
                        label = 1
                        // hasNext suspends while the channel is empty. A false answer means the
                        // channel was closed, and the next pass then returns Unit.
                        hasNext = iterator.hasNext(this)
                        if (hasNext === suspended) {
                            return suspended
                        }
                        checkNext = true
                    }
                }
            }

            6 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        label = 1
                        if (kotlinx.coroutines.DelayKt.delay(5000L, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Runs 5000 ms after the start. The entry named by second is removed from g2_2.b
                // only if counter.b() equals counter.c.size at that moment; otherwise it stays.
                val counter = (first as kotlin.jvm.internal.Ref.ObjectRef<Any?>).s as h1_2
                if (counter.b() == counter.c.size) {
                    g2_2.b.remove(second as String?)
                }
                return unit
            }

            7 -> {
                val runner = second as o2_2
                val worker = runner.a
                val scope = first as kotlinx.coroutines.CoroutineScope?
                when (label) {
                    0, 4 -> {
                        result.throwOnFailure()
                        // Polls every 200 ms while the scope is active. The resumed delay at label
                        // 4 re-enters this same loop through the shared 0, 4 branch, and an
                        // inactive scope ends the body with Unit.
                        while (true) {
                            if (!kotlinx.coroutines.CoroutineScopeKt.isActive(scope)) {
                                return unit
                            }
                            // When j() is true, WidgetRefreshTask runs on NonCancellable and the loop ends
                            // without sending any messages.
                            if (worker.j()) {
                                val pauseBlock = WidgetRefreshTask(runner, null, 3)
                                first = null
                                label = 1
                                // NonCancellable lets the block finish even after this coroutine
                                // has been cancelled. Once it completes, resuming at label 1 just
                                // returns Unit.
                                if (kotlinx.coroutines.BuildersKt.withContext(NonCancellable, pauseBlock, this) === suspended) {
                                    return suspended
                                }
                                return unit
                            }
                            // remove returns true only if the id was present, so each pause
                            // request for this task is acted on once and then consumed.
                            if (b6.f0.G.remove(worker.m().a_3)) {
                                first = null
                                // label 2 is set before the message is built, so a suspended send
                                // resumes at the resumeData step after the loop instead of polling
                                // again.
                                label = 2
                                val task = worker.m()
                                // The list is pre-sized to runner.v's size when that is a
                                // Collection, or to 10 otherwise, and collects d from each
                                // element.
                                val pausedTasks = ArrayList<Any?>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(runner.v, 10))
                                for (item in runner.v) {
                                    pausedTasks.add((item as b6.u0_2).d)
                                }
                                val json = kotlinx.serialization.json.Json.Default.encodeToString(kotlinx.serialization.builtins.ListSerializer(c3_2.Companion.serializer()), pausedTasks)
                                val message = b6.g0_2(task, "pauseTasks", json, null)
                                if (r2_2.c.b(message, this) === suspended) {
                                    return suspended
                                }
                                break
                            }
                            // The scope is kept in first during the delay because the label 4
                            // branch reads it back from there.
                            first = scope
                            label = 4
                            if (kotlinx.coroutines.DelayKt.delay(200L, this) === suspended) {
                                return suspended
                            }
                        }
                    }
                    1 -> {
                        result.throwOnFailure()
                        return unit
                    }
                    2 -> result.throwOnFailure()
                    3 -> {
                        result.throwOnFailure()
                        runner.x.O(g4_2.paused)
                        return unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Follows the pauseTasks message with a resumeData message holding the whole
                // runner.v list as JSON; label 3 makes its resume set the paused status and
                // return.
                val task = worker.m()
                val json = kotlinx.serialization.json.Json.Default.encodeToString(kotlinx.serialization.builtins.ListSerializer(b6.u0_2.Companion.serializer()), runner.v)
                first = null
                label = 3
                val message = b6.g0_2(task, "resumeData", json, null)
                if (r2_2.c.b(message, this) === suspended) {
                    return suspended
                }
                // The status becomes paused only after both messages have been handed to r2_2.c.b.
                runner.x.O(g4_2.paused)
                return unit
            }

            8 -> {
                var taskId: String? = null
                val iterator: kotlinx.coroutines.channels.ChannelIterator<Any?>
                var hasNext: Any? = null
                var step: Int
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Consumes task ids from r2_2.a. Each id is removed from four maps, but
                        // not before 2000 ms have passed since the time in r2_2.b. step 0 asks
                        // hasNext, step 1 takes the id and waits, and any other step removes it.
                        iterator = (r2_2.a as kotlinx.coroutines.channels.ReceiveChannel<Any?>).iterator()
                        step = 0
                    }
                    1 -> {
                        iterator = first as kotlinx.coroutines.channels.ChannelIterator<Any?>
                        result.throwOnFailure()
                        hasNext = result
                        step = 1
                    }
                    2 -> {
                        taskId = second as String?
                        iterator = first as kotlinx.coroutines.channels.ChannelIterator<Any?>
                        result.throwOnFailure()
                        step = 2
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                while (true) {
                    when (step) {
                        0 -> {
                            first = iterator
                            // second is cleared while waiting for the next id, so the previous id
                            // is not kept alive.
                            second = null
                            label = 1
                            hasNext = iterator.hasNext(this)
                            if (hasNext === suspended) {
                                return suspended
                            }
                            step = 1
                        }
                        1 -> {
                            if (!(hasNext as Boolean)) {
                                return unit
                            }
                            // The wait is the rest of the 2000 ms window. If r2_2.b was 500 ms ago
                            // the delay is 1500 ms; if it was 2500 ms ago there is no delay. The
                            // id is kept in second across the delay and read back at label 2.
                            taskId = iterator.next() as String?
                            val elapsed = System.currentTimeMillis() - r2_2.b
                            if (elapsed < 2000L) {
                                first = iterator
                                second = taskId
                                label = 2
                                if (kotlinx.coroutines.DelayKt.delay(2000L - elapsed, this) === suspended) {
                                    return suspended
                                }
                            }
                            step = 2
                        }
                        else -> {
                            // Runs after the wait at step 2. A null id, or one missing from a map,
                            // only makes that remove do nothing.
                            b6.f0.C.remove(taskId)
                            b6.f0.B.remove(taskId)
                            b6.f0.E.remove(taskId)
                            b6.f0.L.remove(taskId)
                            step = 0
                        }
                    }
                }
            }

            9 -> {
                val scope = second as kotlinx.coroutines.CoroutineScope?
                val iterator: kotlinx.coroutines.channels.ChannelIterator<Any?>
                var hasNext: Any? = null
                var checkNext: Boolean
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Consumes messages from r2_2.c and starts one coroutine per message on
                        // the Main dispatcher, without waiting for it. Messages are therefore
                        // dispatched in order, but their handlers may overlap.
                        iterator = (r2_2.c as kotlinx.coroutines.channels.ReceiveChannel<Any?>).iterator()
                        checkNext = false
                    }
                    1 -> {
                        iterator = first as kotlinx.coroutines.channels.ChannelIterator<Any?>
                        result.throwOnFailure()
                        hasNext = result
                        checkNext = true
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                while (true) {
                    if (checkNext) {
                        if (!(hasNext as Boolean)) {
                            return unit
                        }
                        val message = iterator.next() as b6.g0_2?
                        val done = kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred(null)
                        // Each message gets a new CompletableDeferred passed into SessionOpenTask.
                        // This loop never awaits it; only the task launched here can read it.
                        kotlinx.coroutines.BuildersKt.launch(scope, kotlinx.coroutines.Dispatchers.Main, null, SessionOpenTask(message, done, null, 9), 2)
                        checkNext = false
                    } else {
                        // The scope is kept in second and the iterator in first before hasNext
                        // suspends, because the label 1 branch reads both back.
                        second = scope
                        first = iterator
                        label = 1
                        hasNext = iterator.hasNext(this)
                        if (hasNext === suspended) {
                            return suspended
                        }
                        checkNext = true
                    }
                }
            }

            10 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val worker = (first as d4_2).a
                        val task = second as c3_2?
                        val running = g4_2.running
                        label = 1
                        // Reports the task in second with the running status through g3_2.c and
                        // finishes with Unit once that call has completed.
                        if (g3_2.c(worker, task, running, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return unit
            }

            11 -> {
                // Finishing sequence for a task, with resume points 1 to 3. Label 0 calls d4_2.t.u
                // with the stored response data. It then calls g3_2.c with the status unless the
                // status is failed and worker.m().r is nonzero. Last, it calls store.g unless the
                // status is canceled or b6.f0.Q is null.
                val statusRef = second as kotlin.jvm.internal.Ref.ObjectRef<Any?>
                val taskWorker = first as d4_2
                val worker = taskWorker.a
                val state = label
                if (state !in 0..3) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                result.throwOnFailure()
                // Label 3 means store.g already completed, so nothing is left to do.
                if (state == 3) {
                    return unit
                }
                if (state == 0) {
                    val task = worker.m()
                    val status = statusRef.s as g4_2?
                    val preferences = taskWorker.h()
                    val exception = taskWorker.k_2
                    val responseBody = taskWorker.l
                    val responseHeaders = taskWorker.m
                    val responseStatusCode = taskWorker.n
                    val mimeType = taskWorker.o
                    val charSet = taskWorker.p
                    val context = worker.s()
                    label = 1
                    // label is 1 before this call, so a suspended call resumes into the status
                    // check below, skipping this block because state is no longer 0.
                    if (d4_2.t.u(
                            task, status, preferences, exception, responseBody, responseHeaders,
                            responseStatusCode, mimeType, charSet, context, this
                        ) === suspended
                    ) {
                        return suspended
                    }
                }
                // state is the label on entry, so a resume at label 2 skips this call, which has
                // already run. For example, a failed status with r equal to 2 skips it, and a
                // failed status with r equal to 0 still calls g3_2.c.
                if (state != 2 && (statusRef.s !== g4_2.failed || worker.m().r == 0)) {
                    val task = worker.m()
                    val status = statusRef.s as g4_2?
                    label = 2
                    if (g3_2.c(worker, task, status, this) === suspended) {
                        return suspended
                    }
                }
                // A canceled task never reaches store.g, and a null b6.f0.Q skips it for every
                // status.
                if (statusRef.s !== g4_2.canceled) {
                    val store = b6.f0.Q
                    if (store != null) {
                        val task = worker.m()
                        label = 3
                        if (store.g(task, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return unit
            }

            12 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val notifications = b6.r0_2.a
                        val context = first as Context?
                        val task = second as c3_2?
                        label = 1
                        // Returns whatever notifications.y produces, or the suspension marker;
                        // resuming at label 1 returns the delivered result as is.
                        return notifications.y(context, task, this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            13 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val notifications = b6.r0_2.a
                        val context = first as Context?
                        val task = (second as kotlin.jvm.internal.Ref.ObjectRef<Any?>).s as c3_2?
                        label = 1
                        // Same pattern as case 12, but the task is read from the ObjectRef at
                        // invoke time, so it reflects whatever the ref held when this instance
                        // first ran.
                        return notifications.A(context, task, this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            14 -> {
                val iterator: kotlinx.coroutines.channels.ChannelIterator<Any?>
                var hasNext: Any? = null
                var item: u2_2? = null
                var outcome: Any? = null
                var error: Exception? = null
                var step: Int
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Processes items from z4_2.b one at a time. It suspends in mutex.e, then
                        // runs item.a, and acts on its Boolean outcome. step 0 asks hasNext, 1
                        // takes the item and calls mutex.e, 2 runs the item, 3 handles the outcome
                        // and 4 logs an Exception. Every path returns to step 0.
                        iterator = (z4_2.b as kotlinx.coroutines.channels.ReceiveChannel<Any?>).iterator()
                        step = 0
                    }
                    1 -> {
                        iterator = first as kotlinx.coroutines.channels.ChannelIterator<Any?>
                        result.throwOnFailure()
                        hasNext = result
                        step = 1
                    }
                    2 -> {
                        item = second as u2_2?
                        iterator = first as kotlinx.coroutines.channels.ChannelIterator<Any?>
                        result.throwOnFailure()
                        step = 2
                    }
                    3 -> {
                        iterator = first as kotlinx.coroutines.channels.ChannelIterator<Any?>
                        step = try {
                            result.throwOnFailure()
                            // A failed item.a at label 3 is turned into step 4 here, so one
                            // failing item is logged and the loop goes on to the next.
                            outcome = result
                            3
                        } catch (e: Exception) {
                            error = e
                            4
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                while (true) {
                    when (step) {
                        0 -> {
                            first = iterator
                            second = null
                            label = 1
                            // first keeps the iterator and second is cleared, so a resume at label
                            // 1 restores only the iterator.
                            hasNext = iterator.hasNext(this)
                            if (hasNext === suspended) {
                                return suspended
                            }
                            step = 1
                        }
                        1 -> {
                            if (!(hasNext as Boolean)) {
                                return unit
                            }
                            item = iterator.next() as u2_2?
                            val mutex = z4_2.d
                            first = iterator
                            second = item
                            label = 2
                            // The item is kept in second across this suspension because step 2
                            // needs it after a resume at label 2.
                            if (mutex.e(this) === suspended) {
                                return suspended
                            }
                            step = 2
                        }
                        2 -> {
                            step = try {
                                first = iterator
                                second = null
                                label = 3
                                // second is cleared before the call, since the item is no longer
                                // needed once its call has started.
                                outcome = item!!.a(this)
                                if (outcome === suspended) {
                                    return suspended
                                }
                                3
                            } catch (e: Exception) {
                                error = e
                                4
                            }
                        }
                        3 -> {
                            step = try {
                                val applied = outcome as Boolean
                                // A false outcome calls mutex.a(null) when mutex.d() is true. A
                                // true outcome launches y4_2 in z4_2.a and leaves the mutex as it
                                // is; this body makes no mutex.a call on that path.
                                if (!applied) {
                                    val mutex = z4_2.d
                                    if (mutex.d()) {
                                        mutex.a(null)
                                    }
                                } else {
                                    kotlinx.coroutines.BuildersKt.launch(z4_2.a, null, null, y4_2(2, null), 3)
                                }
                                0
                            } catch (e: Exception) {
                                error = e
                                4
                            }
                        }
                        else -> {
                            // Only Exception subclasses arrive here. Other Throwables pass out of
                            // the loop and end the body.
                            Log.e("BackgroundDownloader", "Exception during requireWiFiChange execution: $error")
                            val mutex = z4_2.d
                            // mutex.a(null) is attempted only when mutex.d() is true, and an
                            // IllegalStateException from it is ignored, so the loop returns to
                            // step 0 in either case.
                            if (mutex.d()) {
                                try {
                                    mutex.a(null)
                                } catch (ignored: IllegalStateException) {
                                }
                            }
                            step = 0
                        }
                    }
                }
            }

            15 -> {
                // Unlocks the shared mutex when no work item was taken.
                fun releaseIfIdle(item: e1_2?) {
                    if (item == null) {
                        val mutex = z4_2.d
                        if (mutex.d()) {
                            try {
                                mutex.a(null)
                            } catch (ignored: IllegalStateException) {
                            }
                        }
                    }
                }

                val iterator: kotlinx.coroutines.channels.ChannelIterator<Any?>
                var hasNext: Any? = null
                var item: e1_2? = null
                var error: Exception? = null
                var step: Int
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Reads items from z4_2.c. A non-null item gets item.a(1000, this);
                        // releaseIfIdle then runs after every item but acts only when the item is
                        // null. An Exception is logged and the loop continues. Any other Throwable
                        // runs releaseIfIdle and then leaves the body.
                        iterator = (z4_2.c as kotlinx.coroutines.channels.ReceiveChannel<Any?>).iterator()
                        step = 0
                    }
                    1 -> {
                        iterator = first as kotlinx.coroutines.channels.ChannelIterator<Any?>
                        result.throwOnFailure()
                        hasNext = result
                        step = 1
                    }
                    2 -> {
                        item = second as e1_2?
                        iterator = first as kotlinx.coroutines.channels.ChannelIterator<Any?>
                        // Resume at label 2: success moves to step 3, an Exception to step 2 for
                        // logging, and any other Throwable ends the body.
                        step = try {
                            result.throwOnFailure()
                            3
                        } catch (e: Exception) {
                            error = e
                            2
                        } catch (e: Throwable) {
                            releaseIfIdle(item)
                            throw e
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                while (true) {
                    when (step) {
                        0 -> {
                            first = iterator
                            second = null
                            label = 1
                            hasNext = iterator.hasNext(this)
                            if (hasNext === suspended) {
                                return suspended
                            }
                            step = 1
                        }
                        1 -> {
                            if (!(hasNext as Boolean)) {
                                return unit
                            }
                            item = iterator.next() as e1_2?
                            if (item != null) {
                                // The item is kept in second during item.a so a resume at label 2
                                // can pass it to releaseIfIdle.
                                step = try {
                                    first = iterator
                                    second = item
                                    label = 2
                                    if (item.a(1000, this) === suspended) {
                                        return suspended
                                    }
                                    3
                                } catch (e: Exception) {
                                    error = e
                                    2
                                } catch (e: Throwable) {
                                    releaseIfIdle(item)
                                    throw e
                                }
                            } else {
                                // A null item skips the call and goes straight to releaseIfIdle,
                                // the only case in which it does anything.
                                step = 3
                            }
                        }
                        2 -> {
                            // releaseIfIdle runs on the way out even if logging throws, and again
                            // after a normal log, before the loop continues.
                            try {
                                Log.e("BackgroundDownloader", "Exception during WiFi reEnqueue: $error")
                            } catch (e: Throwable) {
                                releaseIfIdle(item)
                                throw e
                            }
                            releaseIfIdle(item)
                            step = 0
                        }
                        else -> {
                            releaseIfIdle(item)
                            step = 0
                        }
                    }
                }
            }

            16 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = first as c1.i_2?
                        val handlers = second as List<*>?
                        label = 1
                        // Hands the handler list and the scope to t8.b_2.h and finishes with Unit
                        // once that call has completed.
                        if (t8.b_2.h(handlers, scope, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return unit
            }

            17 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Applies the captured function to the b field of second and returns its
                        // result; the label 1 branch returns the result delivered on resume.
                        val transform = first as Function2<Any?, Any?, Any?>
                        val data = (second as c1.c_2).b
                        label = 1
                        return transform.g(data, this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            18 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = first as c1.l0_2?
                        val store = second as c1.a0_2?
                        label = 1
                        // Passes the store and the scope to c1.a0_2.d and finishes with Unit once
                        // it has completed.
                        if (c1.a0_2.d(store, scope, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return unit
            }

            19 -> {
                val holder = second as o9.s
                var block: SuspendContinuation? = null
                var received: Any? = null
                var step: Int
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Requires the count in holder.v.t to be positive on entry; zero or less
                        // fails with IllegalStateException before anything is received.
                        if (((holder.v as z6.i_2).t as AtomicInteger).get() <= 0) {
                            throw IllegalStateException("Check failed.")
                        }
                        step = 0
                    }
                    1 -> {
                        block = first as SuspendContinuation?
                        result.throwOnFailure()
                        received = result
                        step = 1
                    }
                    2 -> {
                        result.throwOnFailure()
                        step = 2
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                while (true) {
                    when (step) {
                        0 -> {
                            // Each pass first checks that holder.s_2's job is still active and
                            // throws CancellationException if it is not. It then takes the block
                            // from holder.t, receives from holder.u and hands the element to the
                            // block.
                            kotlinx.coroutines.JobKt.ensureActive((holder.s_2 as kotlinx.coroutines.CoroutineScope).coroutineContext)
                            block = holder.t as SuspendContinuation?
                            val channel = holder.u as kotlinx.coroutines.channels.ReceiveChannel<Any?>
                            // The block is parked in first across receive, because step 1 needs it
                            // after a resume at label 1.
                            first = block
                            label = 1
                            // Receive the next element, suspending while the channel is empty.
                            received = channel.receive(this)
                            if (received === suspended) {
                                return suspended
                            }
                            step = 1
                        }
                        1 -> {
                            first = null
                            label = 2
                            // Reaching step 2 means the block has finished with this element; only
                            // then is the shared count decremented.
                            if (block!!.g(received, this) === suspended) {
                                return suspended
                            }
                            step = 2
                        }
                        else -> {
                            // The count is shared through holder.v. This body stops when its own
                            // decrement reaches zero: a count of 1 means it ends after one
                            // element, and a count of 2 means it handles another unless something
                            // else decrements in between.
                            val remaining = ((holder.v as z6.i_2).t as AtomicInteger).decrementAndGet()
                            if (remaining == 0) {
                                return unit
                            }
                            step = 0
                        }
                    }
                }
            }

            20 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val flow = first as kotlinx.coroutines.flow.Flow<Any?>
                        // Collects the flow in first with a SessionStep built around second, and
                        // finishes once the flow completes.
                        val collector = SessionStep(2, second as j0.a_2?)
                        label = 1
                        if (flow.a(collector, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return unit
            }

            21 -> {
                val updated: Any?
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val current = first as f1.b_2?
                        val transform = second as Function2<Any?, Any?, Any?>
                        label = 1
                        // Applies the captured transform to the current value; a suspended
                        // transform delivers its output as result at label 1.
                        updated = transform.g(current, this)
                        if (updated === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        result.throwOnFailure()
                        updated = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Whatever the transform returns must be an f1.b_2. Its flag in b.t is set to true
                // before it is returned.
                val preferences = updated as f1.b_2
                (preferences.b.t as AtomicBoolean).set(true)
                return preferences
            }

            22 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val current = first as f1.b_2
                        // Builds a new f1.b_2 from a mutable copy of current's map with false as
                        // the second argument, so the transform changes the copy and not current.
                        val copy = f1.b_2(kotlin.collections.MapsKt.toMutableMap(current.a()), false)
                        val transform = second as kotlin.coroutines.jvm.internal.SuspendLambda?
                        first = copy
                        label = 1
                        // The copy is returned whatever the transform yields; its return value is
                        // ignored. The copy was stored in first beforehand so the label 1 branch
                        // can return it after a suspension.
                        if ((transform as Function2<Any?, Any?, Any?>).g(copy, this) === suspended) {
                            return suspended
                        }
                        return copy
                    }
                    1 -> {
                        val copy = first as f1.b_2?
                        result.throwOnFailure()
                        return copy
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            23 -> {
                // Loads ids from the source and calls onDone.b() exactly once on each path that
                // returns or throws after the body starts, like a finally block spread over the
                // resume points. The loaded set is only type-checked, not used further.
                val onDone = second as Function0<Any?>
                var ids: Any? = null
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        try {
                            val source = first as k4.k0_2?
                            label = 1
                            // If the call suspends, onDone is not called yet; it runs when the
                            // body resumes at label 1.
                            ids = k4.k0_2.b(source, this)
                            if (ids === suspended) {
                                return suspended
                            }
                        } catch (e: Throwable) {
                            onDone.b()
                            throw e
                        }
                    }
                    1 -> {
                        try {
                            result.throwOnFailure()
                            ids = result
                        } catch (e: Throwable) {
                            onDone.b()
                            throw e
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    // A value that is not a Set fails this cast; onDone still runs before the
                    // exception propagates.
                    ids as Set<*>?
                } catch (e: Throwable) {
                    onDone.b()
                    throw e
                }
                onDone.b()
                return unit
            }

            24 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Applies the captured function to the m4.s value in second and returns
                        // its result; the label 1 branch returns the delivered result unchanged.
                        val transform = first as Function2<Any?, Any?, Any?>
                        val input = second as m4.s?
                        label = 1
                        return transform.g(input, this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            25 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val transform = first as Function2<Any?, Any?, Any?>
                        // The value is read from the ObjectRef when the body first runs, so a
                        // later change to the ref does not reach the function.
                        val input = (second as kotlin.jvm.internal.Ref.ObjectRef<Any?>).s
                        label = 1
                        return transform.g(input, this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            26 -> {
                // runActionCallback never suspends, and g ignores this value for case 26.
                return runActionCallback(result)
            }

            27 -> {
                // Label handling for this case lives in notifyConstraintsNotMet.
                return notifyConstraintsNotMet(result)
            }

            28 -> {
                // Label handling for this case lives in observeNetworkCallbacks.
                return observeNetworkCallbacks(result)
            }

            else -> {
                // Case 29 and any higher caseId: collectTo pushes the ChannelFlow's values into
                // the producer in first, and the body ends with Unit when collection finishes.
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val producer = first as kotlinx.coroutines.channels.ProducerScope<Any?>?
                        val flow = second as kotlinx.coroutines.flow.internal.ChannelFlow<Any?>
                        label = 1
                        if (flow.collectTo(producer, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return unit
            }
        }
    }
}
