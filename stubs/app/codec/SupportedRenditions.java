// Stand-in for the `record` plugin's MediaCodecEncoder codec callback (MediaCodec.Callback in async mode), under
// the name its callers use: a free input buffer is filled from the encoder's queue, the output format adds the
// track and starts the writer, encoded output is written, end of stream stops the writer and releases the stop.
package app.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

public class SupportedRenditions extends MediaCodec.Callback {
    public final CancelToken encoder;

    public SupportedRenditions(CancelToken encoder) {
        this.encoder = encoder;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        encoder.index = index;
        encoder.advance();
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        if (encoder.writer != null && encoder.trackIndex >= 0 && info.size > 0) {
            encoder.writer.writeSampleData(encoder.trackIndex, codec.getOutputBuffer(index), info);
        }
        codec.releaseOutputBuffer(index, false);
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            encoder.closed = true;
            if (encoder.writer != null) {
                encoder.writer.stop();
            }
            if (encoder.gate != null) {
                encoder.gate.release();
            }
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        encoder.onError(e);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        if (encoder.writer != null) {
            encoder.trackIndex = encoder.writer.addTrack(format);
            encoder.writer.start();
        }
    }
}
