// Stand-in for media3's androidx.media3.extractor.text.ttml.DeleteTextSpan, under the name its callers use.
package z3;

public final class a_2 {
}
