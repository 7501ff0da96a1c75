/*
 * Runs one of four session jobs chosen by index: 0 waits for the player and then cancels the
 * session scope, 1 drains the inner results into the session and closes the input channel, 2 pumps
 * the output queue, and any other index pumps the input queue. Each job runs until its source
 * finishes or it is cancelled.
 */
package app.zenbenex

import app.util.AppUtils
import app.platform.PayloadMapper
import kotlinx.coroutines.cancel
import java.util.concurrent.CancellationException
import app.zenbenex.SessionCancelledException as CancelledException2

class ModelLoadTask3(
    private val session: Session,
    private val index: Int,
) {
    suspend fun run() {
        when (index) {
            0 -> {
                session.player.join()
                session.scope.cancel()
            }
            // Input is closed with the cause that ended collection, so readers can tell a normal
            // end, a cancellation and a mapped error apart; stable segments are dispatched only on
            // the normal path and only while the session is not active.
            1 -> {
                try {
                    session.inner.results.collect(SessionStep(0, session))
                    if (!session.active) session.dispatchStableSegments()
                    session.inputChannel.close()
                } catch (c: CancellationException) {
                    session.inputChannel.close(CancelledException2())
                } catch (t: Throwable) {
                    val mapped = ZenbenexError.from(t)
                    AppUtils.finishTask(mapped)
                    session.inputChannel.close(mapped)
                } finally {
                    // The counter is set to its largest value on every exit path, including
                    // cancellation and errors.
                    session.counter.value = Int.MAX_VALUE
                }
            }
            2 -> session.outputQueue.collect(PayloadMapper.eventMapper)
            else -> session.inputQueue.collect(PayloadMapper.chunkMapper)
        }
    }
}
