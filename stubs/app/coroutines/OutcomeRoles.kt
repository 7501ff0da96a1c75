// Stand-ins for the library roles app.tasks.ChunkEnqueueTask.invoke uses, under the names its callers use (the
// library is not identified): ResultProducer reads an Outcome and gives the backoff to wait after a failure;
// Failure is the failed Outcome with that delay.
package app.coroutines

open class Outcome

class Failure(@JvmField val error: Throwable, @JvmField val delayMillis: Long) : Outcome()

class Backoff(@JvmField val baseMillis: Long) {
    @JvmField
    var attempts = 0

    /** Doubles the delay on each call. */
    fun nextDelay(): Long = baseMillis shl attempts++.coerceAtMost(20)
}

class ResultProducer(private val read: (Boolean) -> Outcome, private val backoff: Backoff) {
    fun readOutcome(wait: Boolean): Outcome = read(wait)

    fun backoff(): Backoff = backoff
}
