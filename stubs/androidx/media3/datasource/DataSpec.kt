// Stand-in for androidx.media3.datasource.DataSpec: where and which bytes to read.
package androidx.media3.datasource

import android.net.Uri

class DataSpec(
  @JvmField val uri: Uri, @JvmField val httpMethod: Int, @JvmField val httpBody: ByteArray?,
  @JvmField val httpRequestHeaders: Map<String, String>, @JvmField val position: Long, @JvmField val length: Long,
  @JvmField val key: String?, @JvmField val flags: Int,
)
