// Stand-in for androidx.media3.common.ParserException (malformed media data).
package androidx.media3.common

import java.io.IOException

class ParserException(message: String?, cause: Throwable?) : IOException(message, cause) {
  companion object {
    /**
     * Sets no contentIsMalformed flag, unlike media3's malformed.
     */
    @JvmStatic
    fun malformed(cause: Throwable?, message: String?) = ParserException(message, cause)
  }
}
