// Stand-in for media3's WavHeaderReader.ChunkHeader (androidx.media3.extractor.wav), under the name its
// callers use: a chunk id (big-endian) and a chunk size (little-endian, unsigned).
package wav;

import extractor.Found;
import mediautil.ParsableBytes;

public final class WavChunk {
    public final int id;
    public final long size;

    private WavChunk(int id, long size) {
        this.id = id;
        this.size = size;
    }

    public static WavChunk read(Found input, ParsableBytes scratch) {
        input.readFully(scratch.data, 0, 8);
        scratch.setPosition(0);
        int id = scratch.readInt();
        long size = scratch.readLittleEndianUnsignedInt();
        return new WavChunk(id, size);
    }
}
