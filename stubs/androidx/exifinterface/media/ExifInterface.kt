// Stand-in for androidx.exifinterface.media.ExifInterface: reads the stream with the platform's
// android.media.ExifInterface and answers an attribute as a value that gives its int.
package androidx.exifinterface.media

import java.io.InputStream
import java.nio.ByteOrder

class ExifInterface(stream: InputStream) {
  private val platform = android.media.ExifInterface(stream)

  @JvmField
  val byteOrder: ByteOrder = ByteOrder.BIG_ENDIAN

  fun getExifAttribute(tag: String): ExifAttribute? = platform.getAttribute(tag)?.let { ExifAttribute(it) }

  class ExifAttribute(private val text: String) {
    fun intValue(order: ByteOrder): Int = text.trim().toInt()
  }
}
