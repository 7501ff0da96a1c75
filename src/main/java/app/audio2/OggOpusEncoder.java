package app.audio2;


import ai.quaroren.tajweedformer.sharing.OpusNative;
import ogg.OggStream;
import errors.EncodeException;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import buffer.WindowBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An Opus encoder that writes a sequence of Ogg Opus segment files. [fileFactory] maps a 1-based
 * segment number to its file; segment lengths follow [plan] (seconds per segment, the last entry
 * repeating), and each finished segment is reported through [segmentOutput].
 */
public final class OggOpusEncoder implements AudioSource {
    /**
     * Null whenever no segment file is open; writePage opens the next file on demand.
     */
    public FileOutputStream output;

    /** 1-based index of the segment currently being written (0 before the first). */
    public int fileIndex;

    /** Audio packets written to the current segment. */
    public int segmentPackets;

    /** Ogg page sequence number; keeps counting across segments. */
    public int pageSequence;
    /**
     * Set by reset() and flush(); after that, next() ignores input and flush() only returns the
     * duration.
     */
    public boolean closed;

    /** Audio packets written so far over all segments. */
    public long totalPackets;

    /** Frames encoded while flushing the end of the stream. */
    public long encodedFrames;

    /** Samples received so far, at the source rate. */
    public long sourceSamples;

    /** Granule position of the last page written; it stays cumulative across segments. */
    public long lastGranule;
    /**
     * Called more than once for the same number (to open, to name in errors, to report), so it
     * must return the same file each time.
     */
    public final Function1 fileFactory;
    /**
     * Whole seconds per segment; an empty plan means one uncapped segment.
     */
    public final List<Integer> plan;
    public final int sampleRate;
    public final OpusSettings settings;

    /** Ogg bitstream serial number. */
    public final int serial;
    /**
     * May be null; segments then use the settings' bitrate.
     */
    public final Function1 bitrateSource;
    public final Function1 segmentOutput;

    /** Encoded packets held back until a full page's worth is ready. */
    public final ArrayDeque<byte[]> pendingPackets;

    /**
     * Reused conversion buffer for [next]; grown to the largest call seen, never shrunk.
     */
    public float[] sampleBuffer;
    public int nextPlannedSegment;

    /** Packet cap for the first segment (`Long.MAX_VALUE` when uncapped). */
    public long plannedSegmentPackets;

    /** Bitrate (bps) per segment, index 0 being segment 1; reported with each finished segment. */
    public final ArrayList<Integer> bitrates;
    public final WindowBuffer sink;
    /**
     * Null at 48000 Hz, where samples go straight to the encoder.
     */
    public final SincResampler resampler;
    public final EncoderHandle encoder;

    public OggOpusEncoder(
            Function1 fileFactory,
            List<Integer> plan,
            int sampleRate,
            Function1 bitrateSource,
            Function1 segmentOutput
    ) throws EncodeException {
        OpusSettings settings = OpusSettings.DEFAULT;
        int serial = Random.Default.nextInt();
        this.fileFactory = fileFactory;
        this.plan = plan;
        this.sampleRate = sampleRate;
        this.settings = settings;
        this.serial = serial;
        this.bitrateSource = bitrateSource;
        this.segmentOutput = segmentOutput;
        pendingPackets = new ArrayDeque<>();
        sampleBuffer = new float[0];
        nextPlannedSegment = 2;
        plannedSegmentPackets = Long.MAX_VALUE;
        bitrates = new ArrayList<>();
        sink = new WindowBuffer(14, this);
        // Rejected before any native encoder or file is created.
        if (sampleRate < 8000 || sampleRate > 384000) {
            throw new EncodeException(sampleRate + " Hz");
        }
        // Granule math below assumes 48 samples per millisecond, so any other source rate is
        // resampled.
        resampler = sampleRate == 48000 ? null : new SincResampler(sampleRate);
        encoder = new OpusEncoder(settings);
        try {
            // Index 0 of bitrates holds segment 1.
            bitrates.add(Integer.valueOf(setBitrate(1)));
            Number limit = packetLimit(1);
            if (limit != null) {
                plannedSegmentPackets = limit.intValue();
            }

            // OpusHead identification header.
            byte[] head = new byte[19];
            Charset charset = StandardCharsets.UTF_8;
            byte[] headMagic = "OpusHead".getBytes(charset);
            System.arraycopy(headMagic, 0, head, 0, headMagic.length);
            // OpusHead layout: 8-byte magic, version, channels, 2-byte pre-skip, 4-byte input rate,
            // 2-byte gain, mapping family, 19 bytes in all.
            head[8] = 1; // version
            head[9] = 1; // channel count
            OggStream.writeLongLittleEndian(((OpusEncoder) encoder).lookahead, head, 10, 2); // pre-skip
            OggStream.writeLongLittleEndian(sampleRate, head, 12, 4);
            OggStream.writeLongLittleEndian(0L, head, 16, 2); // output gain
            head[18] = 0; // channel mapping family
            // Flag 2 marks the Ogg beginning-of-stream page; this first write also opens segment file
            // 1. Header pages are not counted toward the segment's packets.
            writePage(Collections.singletonList(head), 0L, 2, false);

            // OpusTags comment header.
            OpusNative.ensureLoaded();
            String vendor = "Acme SDK 4.0.3 " + OpusNative.version();
            byte[] vendorBytes = vendor.getBytes(charset);
            // 8-byte magic + 4-byte vendor length + vendor + 4-byte comment count, hence the vendor
            // length plus 16.
            byte[] tags = new byte[vendorBytes.length + 16];
            byte[] tagsMagic = "OpusTags".getBytes(charset);
            System.arraycopy(tagsMagic, 0, tags, 0, tagsMagic.length);
            OggStream.writeLongLittleEndian(vendorBytes.length, tags, 8, 4);
            System.arraycopy(vendorBytes, 0, tags, 12, vendorBytes.length);
            OggStream.writeLongLittleEndian(0L, tags, vendorBytes.length + 12, 4); // no user comments
            writePage(Collections.singletonList(tags), 0L, 0, false);
        } catch (Throwable error) {
            reset();
            throw error;
        }
    }

    /** Close the output and release the native encoder without finishing the stream. */
    @Override
    public final void reset() {
        // Set first so a later close() or flush() does nothing; this path never reports a segment.
        closed = true;
        try {
            FileOutputStream stream = output;
            if (stream != null) {
                stream.close();
            }
        } catch (IOException error) {
        }
        output = null;
        ((OpusEncoder) encoder).close();
    }

    /** Close the current segment file and report it through [segmentOutput]. */
    public final void closeSegment(boolean last) {
        FileOutputStream stream = output;
        // A second call, or a call with no open file, reports nothing.
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException error) {
        }
        output = null;
        int n = fileIndex;
        File file = (File) fileFactory.invoke(n);
        long granule = lastGranule;
        int index = fileIndex - 1;
        int bitrate;
        // Segments without a stored bitrate are reported with the settings' bitrate.
        if (index >= 0 && index <= bitrates.size() - 1) {
            bitrate = bitrates.get(index);
        } else {
            bitrate = settings.bitrate;
        }
        segmentOutput.invoke(new OggSegment(n, file, granule, last, bitrate));
    }

    @Override
    public final void close() {
        if (!closed) {
            reset();
        }
    }

    /**
     * End the recording: encode the remaining audio, write the final pages and close the last
     * segment. Returns the duration in milliseconds.
     */
    @Override
    public final int sampleCount() throws EncodeException {
        if (!closed) {
            // Set before encoding so that a second flush() only returns the duration.
            closed = true;
            try {
                SincResampler resampler = this.resampler;
                if (resampler != null) {
                    SampleWriteFunction resamplerOutput = new SampleWriteFunction(this, 1);
                    if (!resampler.ended) {
                        resampler.ended = true;
                        resampler.resample(true, resamplerOutput);
                    }
                }
                OpusEncoder encoder = (OpusEncoder) this.encoder;
                float[] frame = encoder.frame;
                WindowBuffer sink = this.sink;
                // Throws when the encoder was already flushed; the stream is then left unfinished.
                if (encoder.flushed) {
                    throw new EncodeException("the Opus encoder was flushed");
                }
                encoder.flushed = true;
                int fill = encoder.fill;
                // Pad with silence until the buffered samples and the encoder lookahead are encoded.
                for (int remaining = encoder.lookahead * 48000 / 48000 + fill; remaining > 0; remaining -= encoder.frameSize) {
                    int index = encoder.fill;
                    int length = frame.length;
                    for (; index < length; index++) {
                        frame[index] = 0.0F;
                    }
                    encoder.fill = frame.length;
                    sink.prepare();
                    byte[] packet = encoder.encodeFrame();
                    OggOpusEncoder owner = (OggOpusEncoder) sink.target;
                    owner.pendingPackets.addLast(packet);
                    owner.encodedFrames += 1L;
                }
                // True drains every pending packet, and the last page carries flag 4.
                flushPackets(true);
                closeSegment(true);
                encoder.close();
            } catch (Throwable error) {
                reset();
                throw error;
            }
        }
        // Based on source samples, so 44100 samples at 44100 Hz gives 1000.
        return (int) Math.round(getDuration() * 1000);
    }

    /**
     * Emit one page: write its bytes to the current segment file, creating the file on demand.
     * [countsSegment] pages (audio, not headers) count toward the segment and may close it.
     */
    public final void writePage(List<byte[]> packets, long granule, int flags, boolean countsSegment) throws EncodeException {
        // Built before the file is opened, so the sequence number continues from the previous
        // segment's last page.
        byte[] page = OggStream.buildOggPage(packets, granule, flags, serial, pageSequence);
        FileOutputStream stream = output;
        if (stream == null) {
            // Segment numbers are 1-based and advance only when a new file is opened.
            int n = ++fileIndex;
            segmentPackets = 0;
            File file = (File) fileFactory.invoke(n);
            FileOutputStream created;
            try {
                created = new FileOutputStream(file);
            } catch (IOException error) {
                throw new EncodeException("cannot create " + file.getName() + ": " + error.getMessage());
            }
            output = created;
        }
        try {
            output.write(page);
        } catch (IOException error) {
            throw new EncodeException("cannot write " + ((File) fileFactory.invoke(fileIndex)).getName() + ": " + error.getMessage());
        }
        // Advanced only after a successful write; a failed write leaves the sequence and
        // lastGranule unchanged.
        pageSequence++;
        lastGranule = granule;
        if (countsSegment) {
            totalPackets += (long) packets.size();
            segmentPackets = packets.size() + segmentPackets;
            Integer limit = packetLimit(fileIndex);
            // Flag 4 marks the end of the stream; that page's segment is closed by flush().
            if ((flags & 4) == 0 && limit != null && segmentPackets >= limit.intValue()) {
                // The next page written opens segment fileIndex + 1.
                closeSegment(false);
                bitrates.add(Integer.valueOf(setBitrate(fileIndex + 1)));
            }
        }
    }

    /** Duration so far in seconds (at the source rate). */
    @Override
    public final double getDuration() {
        return (double) sourceSamples / sampleRate;
    }

    /**
     * Apply the bitrate that [bitrateSource] gives for segment [segment], falling back to the
     * settings' bitrate when there is no source or the encoder rejects it.
     */
    public final int setBitrate(int segment) {
        OpusSettings settings = this.settings;
        Function1 bitrateSource = this.bitrateSource;
        if (bitrateSource != null) {
            int bitrate = ((Number) bitrateSource.invoke(segment)).intValue();
            long handle = ((OpusEncoder) encoder).handle;
            // 4002 is OPUS_SET_BITRATE_REQUEST.
            if (handle != 0L && OpusNative.encoderSet(handle, 4002, bitrate) == 0) {
                return bitrate;
            }
            return settings.bitrate;
        }
        return settings.bitrate;
    }

    /** The packet cap for segment [segment]: its planned duration in packets, or null without a plan. */
    public final Integer packetLimit(int segment) {
        List<Integer> plan = this.plan;
        if (plan.isEmpty()) {
            return null;
        }
        // The index is capped at the plan size, so the last entry repeats. Example: plan [10, 30]
        // with 20 ms frames gives 500 packets for segment 1 and 1500 for every later segment.
        // Segment must be at least 1.
        return (int) Math.round(plan.get(Math.min(segment, plan.size()) - 1).intValue() * 1000.0 / settings.frameMs);
    }

    /**
     * Write as many full pages as are ready. A page takes up to one second of packets, no more
     * than fit in 255 lacing values and no more than the current segment still has room for.
     */
    public final void flushPackets(boolean isFinal) throws EncodeException {
        while (true) {
            ArrayDeque<byte[]> pending = pendingPackets;
            if (pending.isEmpty()) {
                return;
            }
            FileOutputStream stream = output;
            int segment = fileIndex;
            if (stream == null) {
                // No file is open, so the page will open the next segment and count against that
                // segment's limit.
                segment++;
            }
            int written = stream == null ? 0 : segmentPackets;
            Number limit = packetLimit(segment);
            int room = limit != null ? limit.intValue() - written : Integer.MAX_VALUE;
            double millisPerSecond = 1000;
            OpusSettings settings = this.settings;
            // One second of packets, at least one, and never more than the segment's remaining
            // room; at 20 ms frames, want is 50.
            int want = Math.min(Math.max(1, (int) Math.round(millisPerSecond / settings.frameMs)), room);
            int count = 0;
            int laces = 0;
            for (; count < Math.min(want, pending.size()); count++) {
                // A packet needs length/255 + 1 lacing values; a 600-byte packet takes 3. A packet
                // that would push the page past 255 is left for the next page.
                laces += pending.get(count).length / 255 + 1;
                if (laces > 255) {
                    break;
                }
            }
            // Not enough packets for a full page yet: wait for more unless this is the end.
            if (count != want && count >= pending.size() && !isFinal) {
                return;
            }
            // Only the page that empties the queue at the end gets the end-of-stream flag.
            boolean pageFinal = isFinal && count == pending.size();
            List<byte[]> packets = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                packets.add(pending.removeFirst());
            }
            long packetTotal = totalPackets + count;
            double samplesPerMs = 48;
            // Example: 100 packets already written plus 50 here, at 960 samples per 20 ms packet,
            // gives 144000.
            long granule = packetTotal * (int) (settings.frameMs * samplesPerMs);
            if (pageFinal) {
                // The last granule is the real sample count, kept within the last page's frames.
                OpusEncoder encoder = (OpusEncoder) this.encoder;
                long lookahead = encoder.lookahead;
                long totalSamples = encoder.totalSamples;
                long rate = 48000;
                // Clamped to no more than this page's full-frame count and no less than the
                // previous page's end, so the granule never goes backwards.
                granule = Math.max(Math.min(totalSamples * rate / rate + lookahead, granule), totalPackets * (int) (samplesPerMs * settings.frameMs));
            }
            writePage(packets, granule, pageFinal ? 4 : 0, true);
        }
    }

    /** Feed [length] source samples; non-finite samples are encoded as silence. */
    @Override
    public final void readInto(float[] frames, int length) throws EncodeException {
        if (length > 0 && !closed) {
            long previous = sourceSamples;
            long added = length;
            // Counted at the source rate before resampling; getDuration() uses this value.
            sourceSamples = previous + added;
            if (sampleBuffer.length < length) {
                // Grown only when needed; the buffer can be longer than length, so only the first
                // length entries are valid.
                sampleBuffer = new float[length];
            }
            // Sanitize into a separate buffer; never mutate the caller's frames.
            for (int i = 0; i < length; i++) {
                float sample = frames[i];
                if (!Float.isInfinite(sample) && !Float.isNaN(sample)) {
                    sampleBuffer[i] = sample;
                } else {
                    sampleBuffer[i] = 0.0F;
                }
            }
            SincResampler resampler = this.resampler;
            if (resampler != null) {
                float[] samples = sampleBuffer;
                SampleWriteFunction resamplerOutput = new SampleWriteFunction(this, 0);
                if (!resampler.ended && length > 0) {
                    int needed = resampler.filled + length;
                    float[] buffer = resampler.inputBuffer;
                    if (needed > buffer.length) {
                        // Doubles or grows to fit, whichever is larger; a 1024-sample buffer
                        // holding 900 grows to 2048 for 300 more.
                        float[] grown = new float[Math.max(buffer.length * 2, needed)];
                        System.arraycopy(resampler.inputBuffer, 0, grown, 0, resampler.filled);
                        resampler.inputBuffer = grown;
                    }
                    System.arraycopy(samples, 0, resampler.inputBuffer, resampler.filled, length);
                    resampler.filled += length;
                    resampler.inputCount += added;
                    resampler.resample(false, resamplerOutput);
                }
            } else {
                float[] samples = sampleBuffer;
                WindowBuffer sink = this.sink;
                ((OpusEncoder) encoder).encode(samples, 0, length, sink);
            }
            // Not final: a partial page waits until it fills up or flush() is called.
            flushPackets(false);
        }
    }
}
