package app.diagnostics

import app.cloud.ErrorCause
import app.zenbenex.CancelledException
import app.zenbenex.DownloadFailedException
import app.zenbenex.ZenbenexError
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException

/**
 * The failure detail of [error]: the one recorded on it, else its stage and reason as a download
 * failure (a DownloadFailedException's reason, otherwise its code), with its code.
 */
fun failureDetailOf(error: ZenbenexError): ErrorCause =
    error.cachedDetails ?: ErrorCause(
        "download",
        (error as? DownloadFailedException)?.reason ?: error.code,
        null,
        null,
        error.code,
        null,
        null,
        null,
    )

/**
 * Whether [error] stopped because the work was interrupted or cancelled rather than failed: the
 * error itself, or with [throughCauses] any of its causes.
 */
fun isAbort(error: Throwable, throughCauses: Boolean): Boolean {
    val chain = if (throughCauses) generateSequence(error) { it.cause } else sequenceOf(error, error.cause).filterNotNull()
    return chain.any {
        it is CancelledException || it is InterruptedException || it is InterruptedIOException || it is CancellationException
    }
}
