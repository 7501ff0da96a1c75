// Stand-in for the `record` plugin's MediaCodecEncoder (its encoder thread and state), under the name its callers
// use: closed = stopped, waiting = PCM samples queued for input buffers, index = the free input buffer (-1 none),
// advance = processInputBuffer, gate = the stop completion released once end of stream was written, sink/options
// = format and record config, codec/writer = the started codec and its container writer.
package app.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.HandlerThread;

import app.analytics.Analytics;
import app.config.EncoderConfig;
import app.writer.SampleWriter;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.concurrent.Semaphore;

public class CancelToken extends HandlerThread {
    public final MediaFormat format;
    public final String codecName;
    public final Analytics sink;
    public final EncoderConfig options;
    public float bytesPerMicrosecond;
    public MediaCodec codec;
    public SampleWriter writer;
    public boolean closed;
    public final ArrayDeque<NoOpCollector> waiting = new ArrayDeque<>();
    public int index = -1;
    public Semaphore gate;
    public int trackIndex = -1;
    public long presentationUs;
    public Exception error;

    public CancelToken(MediaFormat format, String codecName, Analytics sink, EncoderConfig options) {
        super("MediaCodecEncoder");
        this.format = format;
        this.codecName = codecName;
        this.sink = sink;
        this.options = options;
    }

    /** Fills the free input buffer from the queue; once stopping and drained, queues end of stream. */
    public void advance() {
        if (codec == null || index < 0) {
            return;
        }
        NoOpCollector sample = waiting.peekFirst();
        if (sample == null) {
            if (gate != null) {
                codec.queueInputBuffer(index, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                index = -1;
            }
            return;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        int length = Math.min(buffer.capacity(), sample.bytes.length - sample.offset);
        buffer.put(sample.bytes, sample.offset, length);
        codec.queueInputBuffer(index, 0, length, presentationUs, 0);
        presentationUs += (long) (length / bytesPerMicrosecond);
        sample.offset += length;
        if (sample.offset >= sample.bytes.length) {
            waiting.pollFirst();
        }
        index = -1;
    }

    public void onError(Exception err) {
        error = err;
        closed = true;
        if (gate != null) {
            gate.release();
        }
    }
}
