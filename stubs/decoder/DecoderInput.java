// Stand-in for media3's androidx.media3.decoder.DecoderInputBuffer, under the name its callers use:
// buffer = data.
package decoder;

import java.nio.ByteBuffer;

public class DecoderInput {
    public ByteBuffer buffer;
}
