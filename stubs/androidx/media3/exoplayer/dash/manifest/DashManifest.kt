// Stand-ins for media3 DASH manifest parts: Representation (its base URLs and cache key), BaseUrl, RangedUri.
package androidx.media3.exoplayer.dash.manifest

class BaseUrl(@JvmField val url: String)

open class Representation(@JvmField val baseUrls: List<BaseUrl>, private val cacheKey: String?) {
  open fun cacheKey(): String? = cacheKey
}

class RangedUri(@JvmField val start: Long, @JvmField val length: Long, @JvmField val referenceUri: String)
