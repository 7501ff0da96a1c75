package b

import app.cloud.ErrorCause
import app.zenbenex.ZenbenexError
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/** The CoreML format versions a manifest may name for this SDK. */
object FormatSupport {
    @JvmField
    val coreMlFormats: Set<Int> = setOf(1)
}

/** Versions of the builds seen, by the manifest's short hash and by build name. */
object ModelRegistry {
    @JvmField
    val nameCache = ConcurrentHashMap<String, String>()
}

/** The cause of a manifest answer that is too large. */
class ResponseTooLargeException(message: String) : IOException(message)

object ErrorReporter {
    /** Records on [error]'s cause that it came from the [surface] hosts, and whether another host was tried. */
    @JvmStatic
    fun markRouted(error: ZenbenexError, surface: String, fallback: Boolean) {
        val cause = error.cachedDetails ?: return
        error.cachedDetails = ErrorCause.copy(cause, null, null, surface, fallback, 40)
    }
}
