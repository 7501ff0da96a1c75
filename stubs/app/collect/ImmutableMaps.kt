// Stand-in for Guava's ImmutableMap.of() (the empty header map of a media3 DataSpec).
package app.collect

object ImmutableMaps {
  @JvmField
  val EMPTY: Map<String, String> = emptyMap()
}
