// Stand-in for the otaliastudios Transcoder's MediaCodecBuffers, under the name its callers use: a = the codec whose
// input buffers are handed out (getInputBuffer).
package ua;

import android.media.MediaCodec;

public class a_2 {
    public final MediaCodec a;

    public a_2(MediaCodec codec) {
        this.a = codec;
    }
}
