package app.coroutines

import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

/**
 * Bumps the shared counter into [state], sends [sharedBus] and, when
 * [comparisonReached] is set, posts the new count as an event.
 */
internal suspend fun ChannelState.syncCounter(
    state: Ref.IntRef,
    finished: HttpResponse,
    sharedBus: Any?,
    comparisonReached: Boolean
) {
    // The incremented value is read atomically, so concurrent callers each store a distinct count
    // in state.
    state.element = (counterHolder().slot.value as AtomicInteger).incrementAndGet()
    finished.send(sharedBus)

    if (comparisonReached) {
        // A null sharedBus gives an event key of 0.
        events.post(AppInfo(sharedBus?.hashCode() ?: 0, state.element, sharedBus))
    }
}
