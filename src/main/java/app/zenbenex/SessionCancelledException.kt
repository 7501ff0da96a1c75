package app.zenbenex

import java.util.concurrent.CancellationException

/**
 * A recognition session ended by cancel or close: its awaiters, the result flow and the input
 * channel end with it, and as a cancellation the jobs that read them stop without an error.
 */
class SessionCancelledException : CancellationException("session cancelled")
