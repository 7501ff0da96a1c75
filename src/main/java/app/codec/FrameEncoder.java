package app.codec;

import app.analytics.Analytics;
import app.config.EncoderConfig;
import app.output.EncodedOutput;
import app.zenbenex.media.DownloadCoordinator;
import app.writer.SampleWriter;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Feeds raw audio frames to a {@link SampleWriter}, timestamping each chunk from the frames written so far. */

public final class FrameEncoder implements FrameSink {

    public final SampleWriter codec;
    public final EncodedOutput output;
    public final MediaFormat format;
    public final MediaCodec.BufferInfo bufferInfo;
    public final int frameSize;
    public final int sampleRate;
    public int inputIndex;


    public long sampleCount;
    public boolean started;

    public FrameEncoder(EncoderConfig source, Analytics factory, MediaFormat format, EncodedOutput output)
            throws IOException, IllegalAccessException {
        this.format=format;
        this.output=output;
        this.bufferInfo=new MediaCodec.BufferInfo();
        this.inputIndex=-1;
        this.codec=factory.createWriter(source.destination);
        this.frameSize=format.getInteger("x-frame-size-in-bytes");
        this.sampleRate=format.getInteger("sample-rate");
    }

    @Override
    public void start() {
        // A repeated start would add a second track, so it is ignored.
        if (started) return;
        inputIndex = codec.addTrack(format);
        codec.start();
        started=true;
    }

    @Override
    public void feed(byte[] data) {
        // Data fed before start or after stop is dropped.
        if (!started) return;
        var buffer = ByteBuffer.wrap(data);
        // Counts whole frames only; e.g. 4098 bytes with a 4-byte frame gives 1024, so trailing
        // partial-frame bytes never advance the clock.
        int len=buffer.remaining()/frameSize;
        bufferInfo.offset = buffer.position();
        bufferInfo.size = buffer.limit();
        // Timestamp comes from frames written before this chunk, so the first chunk is at 0; e.g.
        // 96000 frames at 48000 Hz gives 2000000 µs.
        bufferInfo.presentationTimeUs = sampleCount * 1_000_000L / sampleRate;

        if (codec.producesBytes()) {
            byte[] bytes = codec.toBytes(buffer, bufferInfo);
            DownloadCoordinator coordinator = output.session.coordinator;
            ((Handler) coordinator.handler).post(new DispatchTask(9, coordinator, bytes));
        }
        else codec.writeSampleData(inputIndex,buffer,bufferInfo);
        // Advanced after writing so this chunk keeps its start time and the next one follows it.
        sampleCount+=len;
    }

    @Override
    public void stop() {
        if (!started) return;
        started=false;
        codec.stop();
    }


}
