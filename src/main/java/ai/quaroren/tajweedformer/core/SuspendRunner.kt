package ai.quaroren.tajweedformer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.CancellationException
import app.zenbenex.SessionOpenEvent

/**
 * Runs suspending work against a fresh [RetryState] and, when that work fails
 * while holding a lease, waits up to three seconds for the lease to be
 * resolved before running the work once more.
 */
object SuspendRunner {
    @Volatile var fallbackHandler: kotlin.jvm.internal.Lambda<*> =
        NativeLoader.ALWAYS_FALSE

    val contextHolder = ThreadLocal<StatusHolder?>()

    /** Runs [block] with [ctx] as the current thread's state and restores the previous state afterwards. */
    @JvmStatic
    fun runWithContext(ctx: StatusHolder, block: () -> Any?): Any? {
        // The previous state is saved so nested calls unwind to the outer state, including a null
        // one.
        val prev = contextHolder.get()
        contextHolder.set(ctx)
        try {
            return block()
        } finally {
            contextHolder.set(prev)
        }
    }

    /**
     * Runs [block]; on failure with a pending lease the lease is cleared and,
     * unless the failure is a cancellation, [block] is run again once the
     * timed wait reports success. Otherwise [SessionOpenEvent] is thrown.
     */
    suspend fun <T> runWithTimeoutRetry(block: suspend (StatusHolder) -> T): T {
        val ctx = StatusHolder()
        return try {
            block(ctx)
        } catch (e: Throwable) {
            // Without a lease the failure is passed on unchanged.
            val lease = ctx.lease ?: throw e
            // These casts throw ClassCastException if the lease holds other types.
            val host = lease.first as CoreSession
            val key = lease.second as LeaseClient
            // The lease is cleared before the cancellation check, so a cancelled run leaves no
            // lease behind and the retry starts with none.
            ctx.lease = null
            if (e is CancellationException) throw e
            // Wait at most 3000 ms; a null or false result ends in SessionOpenEvent.
            val ok = withTimeoutOrNull(3000L) { withContext(Dispatchers.IO) { key.waitForRelease(host) } }
            if (ok == true) {
                // This retry runs once. It is outside the try, so a second failure propagates with
                // no further wait.
                block(ctx)
            } else {
                throw SessionOpenEvent()
            }
        }
    }

    /** ModelClient's name for [runWithTimeoutRetry]. */
    suspend fun run(block: suspend (StatusHolder) -> Any?): Any? = runWithTimeoutRetry(block)

    /** The same for a plain block: each attempt runs it with the attempt's state as the thread's state. */
    @JvmName("runBlockWithTimeoutRetry")
    suspend fun runWithTimeoutRetry(block: () -> Any?): Any? =
        runWithTimeoutRetry { ctx: StatusHolder -> runWithContext(ctx, block) }
}
