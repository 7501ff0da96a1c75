// Stand-in for media3's androidx.media3.extractor.text.SubtitleParser, under the name its callers use:
// r = parse(data, offset, length, outputOptions, output), o = getCueReplacementBehavior.
package t3;

public interface m_2 {
    void r(byte[] data, int offset, int length, l_2 outputOptions, y1.c_2 output);

    int o();
}
