// Stand-in for androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry (type only).
package androidx.core.content.res

object FontResourcesParserCompat {
  class FontFamilyFilesResourceEntry
}
