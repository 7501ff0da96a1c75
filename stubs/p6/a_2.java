// Stand-in for the otaliastudios Transcoder's MediaFormatProvider helpers, under the name its callers use:
// n = isComplete (video: mime, width, height, frame rate; audio: mime, channel count, sample rate),
// g = the decoder's output format once it reports one (a ready output buffer is dropped), else null.
package p6;

import android.media.MediaCodec;
import android.media.MediaFormat;

public final class a_2 {
    private a_2() {
    }

    public static boolean n(oa.c_2 type, MediaFormat format) {
        if (!format.containsKey("mime")) {
            return false;
        }
        if (type == oa.c_2.VIDEO) {
            return format.containsKey("width") && format.containsKey("height") && format.containsKey("frame-rate");
        }
        return format.containsKey("channel-count") && format.containsKey("sample-rate");
    }

    public static MediaFormat g(MediaCodec codec, ua.a_2 buffers, MediaCodec.BufferInfo info) {
        int index = codec.dequeueOutputBuffer(info, 0L);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            return codec.getOutputFormat();
        }
        if (index >= 0) {
            codec.releaseOutputBuffer(index, false);
        }
        return null;
    }
}
