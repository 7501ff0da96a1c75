// Stand-in for media3's androidx.media3.extractor.ExtractorInput, under the name its callers use.
package extractor;

public interface Found {
    void readFully(byte[] target, int offset, int length);

    void skipBytes(int length);
}
