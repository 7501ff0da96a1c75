// Stand-in for androidx.core.provider.FontsContractCompat.FontInfo (type only).
package androidx.core.provider

object FontsContractCompat {
  class FontInfo
}
