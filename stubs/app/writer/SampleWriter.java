// Stand-in for the `record` plugin's container writer (com.llfbandit.record.record.container.IContainerWriter),
// under the name its callers use: addTrack/start/stop/writeSampleData as MediaMuxer has them; producesBytes =
// isStream (the writer hands encoded bytes back instead of writing a file), toBytes = writeStream.
package app.writer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface SampleWriter {
    int addTrack(MediaFormat format);

    void start();

    void stop();

    void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info);

    boolean producesBytes();

    byte[] toBytes(ByteBuffer buffer, MediaCodec.BufferInfo info);
}
