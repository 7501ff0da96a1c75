// Stand-in for the otaliastudios Transcoder's DataSource.Chunk, under the name its callers use: a = buffer,
// b = keyframe, c = timeUs.
package cb;

import java.nio.ByteBuffer;

public class b_2 {
    public ByteBuffer a;
    public boolean b;
    public long c;
}
