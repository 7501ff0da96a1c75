/*
 * Implements ten suspend lambdas in one class, each a state machine chosen by kind 0 to 9. invoke
 * makes a fresh instance through create, which copies captured and kind, and starts it with Unit.
 * invokeSuspend then runs the branch for that kind. Each branch keeps its resume point in label.
 * Before each suspending call it sets label to the next point, and it returns COROUTINE_SUSPENDED
 * if the callee suspends. A resume with an unknown label throws. captured holds the one value the
 * lambda closed over, except in kind 2, which keeps its channel iterator there between
 * suspensions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.zenbenex

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import androidx.glance.appwidget.GlanceRemoteViewsService
import app.tasks.ActiveTasks
import app.tasks.TaskCancelRegistry
import app.tasks.TaskDispatcher
import app.tasks.TaskStatus
import app.tasks.UpdateQueue
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.NopCollector

/** Coroutine body shared by several suspend lambdas; [kind] selects which one runs. */
class WidgetRefreshTask : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine: 0 before the first run, then set to the next point just
     * before each suspending call so that a resume continues after that call.
     */
    @JvmField
    var label: Int = 0

    /**
     * Chooses which lambda body invoke, create and invokeSuspend run; it is fixed at construction.
     */
    @JvmField
    val kind: Int

    /**
     * The value the lambda closed over, cast per kind. A kind 2 instance starts with null here and
     * later keeps its ChannelIterator, so a resume finds the same position in the queue.
     */
    @JvmField
    var captured: Any? = null

    /**
     * Builds a kind 2 instance, which needs no captured value; the arity is passed to
     * SuspendLambda as given.
     */
    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        kind = 2
    }

    /**
     * Every kind takes the same path: it makes a fresh copy with create and runs it from Unit, so
     * this instance, whose label may already have moved, is not restarted. The scope argument only
     * reaches create, which ignores it.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val kind = this.kind
        val coroutineScope = scope as CoroutineScope?
        val continuation = completion as Continuation<Any?>?
        return when (kind) {
            0 -> (create(coroutineScope, continuation) as WidgetRefreshTask).invokeSuspend(Unit)
            1 -> (create(coroutineScope, continuation) as WidgetRefreshTask).invokeSuspend(Unit)
            2 -> (create(coroutineScope, continuation) as WidgetRefreshTask).invokeSuspend(Unit)
            3 -> (create(coroutineScope, continuation) as WidgetRefreshTask).invokeSuspend(Unit)
            4 -> (create(coroutineScope, continuation) as WidgetRefreshTask).invokeSuspend(Unit)
            5 -> (create(coroutineScope, continuation) as WidgetRefreshTask).invokeSuspend(Unit)
            6 -> (create(coroutineScope, continuation) as WidgetRefreshTask).invokeSuspend(Unit)
            7 -> (create(coroutineScope, continuation) as WidgetRefreshTask).invokeSuspend(Unit)
            8 -> (create(coroutineScope, continuation) as WidgetRefreshTask).invokeSuspend(Unit)
            else -> (create(coroutineScope, continuation) as WidgetRefreshTask).invokeSuspend(Unit)
        }
    }

    /**
     * Returns a new instance with the same kind and the same captured value, cast to the type that
     * kind expects, with label back at 0. A captured value of the wrong type throws
     * ClassCastException here.
     */
    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> = when (kind) {
        0 -> WidgetRefreshTask(captured as TaskHost?, completion, 0)
        1 -> WidgetRefreshTask(captured as fc.n_2?, completion, 1)
        2 -> WidgetRefreshTask(2, completion)
        3 -> WidgetRefreshTask(captured as TaskDispatcher?, completion, 3)
        4 -> WidgetRefreshTask(captured as k4.g_2?, completion, 4)
        5 -> WidgetRefreshTask(captured as k4.k0_2?, completion, 5)
        6 -> WidgetRefreshTask(captured as m1.e_2?, completion, 6)
        7 -> WidgetRefreshTask(captured as Context?, completion, 7)
        8 -> WidgetRefreshTask(captured as CompletableDeferred<*>?, completion, 8)
        else -> WidgetRefreshTask(captured as Flow<*>?, completion, 9)
    }

    /**
     * done and suspended are the two sentinels the branches return: Unit for a finished body, and
     * COROUTINE_SUSPENDED when a callee suspended, after which this object is resumed with the
     * callee's result.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        val done: Any? = Unit
        val suspended: Any? = COROUTINE_SUSPENDED
        return when (kind) {
            0 -> {
                // Runs a TaskHostBlock built from the captured TaskHost and 4 inside a child
                // coroutineScope and returns whatever that scope returns; on a resume with label
                // 1, the result passed in is that value.
                val label = this.label
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // A failed result rethrows its exception here instead of being returned as the
                    // branch's value.
                    result.throwOnFailure()
                    value = result
                } else {
                    result.throwOnFailure()
                    val block = TaskHostBlock(captured as TaskHost?, 4)
                    this.label = 1
                    value = kotlinx.coroutines.coroutineScope(block, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                value
            }
            1 -> {
                // Stores one part's progress and reports the average over all parts of the task.
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    // The captured call's b must be a list of task id, part id and a Double
                    // progress, in that order; any other shape throws ClassCastException or
                    // IndexOutOfBoundsException.
                    val arguments = (captured as fc.n_2).b as List<*>
                    val taskId = arguments[0] as String
                    val partId = arguments[1] as String
                    val progress = arguments[2] as Double
                    // An unknown task id makes the body return null with nothing stored.
                    val dispatcher = ActiveTasks.byId[taskId] as TaskDispatcher?
                    if (dispatcher != null) {
                        this.label = 1
                        val iterator = dispatcher.parts.iterator()
                        var found: Any? = null
                        // A linear search for the first part whose descriptor id equals partId;
                        // when none matches, found ends as null and the update is ignored.
                        do {
                            if (!iterator.hasNext()) {
                                found = null
                                break
                            }
                            found = iterator.next()
                        } while ((found as TaskCancelRegistry).descriptor.id != partId)
                        val part = found as TaskCancelRegistry?
                        if (part != null) {
                            var sum = 0.0
                            // Only a progress strictly between 0 and 1 is stored. A value of 0.0,
                            // 1.0 or anything outside that range leaves the part and the report
                            // unchanged.
                            if (progress > 0.0 && progress < 1.0) {
                                part.progress = progress
                                val partsIterator = dispatcher.parts.iterator()
                                while (partsIterator.hasNext()) {
                                    sum += (partsIterator.next() as TaskCancelRegistry).progress
                                }
                                // Example: parts at 0.2, 0.5 and 0.8 give a sum of 1.5 and an
                                // average of 0.5. A matching part was found, so parts is non-empty
                                // and the division is by at least 1.
                                val average = sum / dispatcher.parts.size
                                // shouldReport gets the average and the current time in
                                // milliseconds and decides whether this update is sent. When it
                                // returns false, the new progress stays stored on the part.
                                if (dispatcher.shouldReport(average, System.currentTimeMillis())) {
                                    val reported = dispatcher.reportProgress(average, dispatcher.progressSink, dispatcher.owner.snapshot(), this)
                                    if (reported === suspended) {
                                        return suspended
                                    }
                                }
                            }
                        }
                        // Whether or not a report went out, this branch completes with null, and
                        // so does a resume after the report.
                        return null
                    }
                }
                null
            }
            2 -> {
                // Handles every request received from the update queue, one at a time.
                val label = this.label
                val iterator: ChannelIterator<*>
                var hasNext: Any?
                if (label == 1) {
                    iterator = captured as ChannelIterator<*>
                    result.throwOnFailure()
                    hasNext = result
                } else {
                    if (label != 0) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        iterator = captured as ChannelIterator<*>
                        result.throwOnFailure()
                    } else {
                        result.throwOnFailure()
                        iterator = UpdateQueue.requests.iterator()
                    }
                    captured = iterator
                    this.label = 1
                    hasNext = iterator.hasNext(this)
                    if (hasNext === suspended) {
                        return suspended
                    }
                }
                // Loops until hasNext yields false, once the channel is closed and drained, and
                // then completes with Unit. Each suspending step stores the iterator and label
                // first, so the loop resumes at the right call.
                while (true) {
                    if (!(hasNext as Boolean)) {
                        return done
                    }
                    // The received element is discarded; each element only triggers one
                    // argument-less UpdateQueue.process call.
                    iterator.next()
                    captured = iterator
                    this.label = 2
                    if (UpdateQueue.process(this) === suspended) {
                        return suspended
                    }
                    captured = iterator
                    this.label = 1
                    hasNext = iterator.hasNext(this)
                    if (hasNext === suspended) {
                        return suspended
                    }
                }
                @Suppress("UNREACHABLE_CODE")
                done
            }
            3 -> {
                val dispatcher = captured as TaskDispatcher
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    this.label = 1
                    if (dispatcher.stop(this) === suspended) {
                        return suspended
                    }
                }
                // Runs only after dispatcher.stop has returned, either directly or through a
                // resume with label 1. It passes TaskStatus.failed to the dispatcher's state, and
                // the branch's result is what that call returns.
                dispatcher.state.O(TaskStatus.failed)
            }
            4 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val target = captured as k4.g_2
                    // A single suspending call on the captured value; the branch finishes with
                    // Unit whether the call completes at once or through a resume.
                    this.label = 1
                    if (target.a(this) === suspended) {
                        return suspended
                    }
                }
                done
            }
            5 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val target = captured as k4.k0_2
                    // The same shape as kind 4: one suspending call on the captured value, then
                    // Unit.
                    this.label = 1
                    if (target.f(this) === suspended) {
                        return suspended
                    }
                }
                done
            }
            6 -> {
                val widget = captured as m1.e_2
                val label = this.label
                val exists: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        result.throwOnFailure()
                        return done
                    }
                    result.throwOnFailure()
                    exists = result
                } else {
                    result.throwOnFailure()
                    // widget.b is read as appWidgetId and used both in the m1.a_2 call and in the
                    // store key; for 42 the key is appWidget-42.
                    val appWidgetId = widget.b
                    m1.a_2(appWidgetId)
                    val store = o1.b_2.a
                    val service: GlanceRemoteViewsService = widget.a
                    val key = "appWidget-$appWidgetId"
                    this.label = 1
                    exists = store.b(service, key, this)
                    if (exists === suspended) {
                        return suspended
                    }
                }
                // A true lookup result ends the body. Only a false one leads to the second
                // suspending call, and a resume after it with label 2 returns Unit at once.
                if (exists as Boolean) {
                    return done
                }
                this.label = 2
                if (m1.e_2.a(widget, this) === suspended) {
                    return suspended
                }
                done
            }
            7 -> {
                // Records the class names of this package's installed widget providers.
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val context = captured as Context
                    val manager = m1.c_2(context)
                    // label is set to 1 before the provider scan. The scan does not suspend; only
                    // the final call can.
                    this.label = 1
                    val packageName = context.packageName
                    val installedProviders: Iterable<*> = manager.b.installedProviders
                    val ownProviders = ArrayList<Any?>()
                    // Keeps only providers whose component belongs to this app's own package.
                    for (provider in installedProviders) {
                        if ((provider as AppWidgetProviderInfo).provider.packageName == packageName) {
                            ownProviders.add(provider)
                        }
                    }
                    val receiverNames = ArrayList<Any?>(ownProviders.size)
                    val size = ownProviders.size
                    var index = 0
                    while (index < size) {
                        val provider = ownProviders[index]
                        index++
                        receiverNames.add((provider as AppWidgetProviderInfo).provider.className)
                    }
                    // Converting to a set drops duplicate class names; an empty set is still
                    // passed on when no provider matches.
                    val receivers = receiverNames.toSet()
                    // A ReceiverSetUpdate built from the receiver set, null and 6 is handed to the
                    // current value of manager.c; the body finishes once that call returns.
                    val updated = (manager.c.value as c1.f_2).a(ReceiverSetUpdate(receivers, null, 6), this)
                    if (updated === suspended) {
                        return suspended
                    }
                }
                done
            }
            8 -> {
                val label = this.label
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                    value = result
                } else {
                    result.throwOnFailure()
                    val deferred = captured as CompletableDeferred<*>
                    this.label = 1
                    // Suspends until the captured CompletableDeferred completes and returns its
                    // value; if it completed exceptionally, await throws that exception instead.
                    value = deferred.await(this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                value
            }
            else -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val flow = captured as Flow<*>
                    this.label = 1
                    // Collects the captured flow to its end with NopCollector, discarding every
                    // emitted value, then completes with Unit; an exception from the flow
                    // propagates out of this call.
                    if (flow.collect(NopCollector, this) === suspended) {
                        return suspended
                    }
                }
                done
            }
        }
    }

    /**
     * create uses this constructor for every kind except 2; arity is fixed at 2 to match invoke's
     * two parameters.
     */
    constructor(captured: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.captured = captured
    }
}
