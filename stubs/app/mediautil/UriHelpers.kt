// Stand-in for media3's UriUtil.resolveToUri and Assertions.checkNotNull (merged under this name).
package app.mediautil

import android.net.Uri
import java.net.URI

object UriHelpers {
  @JvmStatic
  fun resolveToUri(baseUri: String?, referenceUri: String?): Uri =
    Uri.parse(URI(baseUri ?: "").resolve(referenceUri ?: "").toString())

  @JvmStatic
  fun <T> checkNotNull(reference: T?, errorMessage: String): T = reference ?: throw IllegalStateException(errorMessage)
}
