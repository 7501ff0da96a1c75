// Stand-in for media3's androidx.media3.extractor.ExtractorInput, under the name its callers use:
// v = readFully(target, offset, length, allowEndOfInput).
package w2;

public interface j_2 {
    boolean v(byte[] target, int offset, int length, boolean allowEndOfInput);
}
