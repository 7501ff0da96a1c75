/*
 * Wraps a native Opus encoder at a fixed 48000 Hz. The constructor checks the frame length,
 * creates the native handle, applies nine settings and reads back the lookahead. encode gathers
 * float samples into one frame-sized buffer across calls, and each time it fills, encodeFrame
 * turns it into a packet that joins the sink's Ogg encoder queue. close frees the handle, and the
 * constructor calls it itself when it fails after the handle exists.
 */
package app.audio2;

import ai.quaroren.tajweedformer.sharing.OpusNative;
import buffer.WindowBuffer;
import errors.EncodeException;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class OpusEncoder implements EncoderHandle {
    public static final Set SUPPORTED_RATES;
    public final byte[] outBuffer;
    public final float[] frame;
    /**
     * Count of samples already in frame; it carries over between encode calls and encodeFrame
     * resets it to 0.
     */
    public int fill;
    public boolean flushed;
    public final int frameSize;
    /**
     * Native pointer, 0 before creation and after close.
     */
    public long handle;
    public final int lookahead;
    /**
     * Counts every sample passed to encode, including ones still waiting in frame.
     */
    public long totalSamples;

    static {
        Set set = kotlin.collections.ArraysKt.toSet(new Integer[]{8000, 12000, 16000, 24000, 48000});
        SUPPORTED_RATES = set;
    }

    public OpusEncoder(OpusSettings opusSettings) {
        try {
            if (!SUPPORTED_RATES.contains(48000)) {
                throw new EncodeException("Opus encodes 8, 12, 16, 24 or 48 kHz, not 48000 Hz");
            }
            double d3 = 48000;
            double d = opusSettings.frameMs;
            // Frame length in samples at 48000 Hz: 20 ms gives 960 and 2.5 ms gives 120.
            double d4 = (d3 * d) / 1000;
            // The ms value must be one of the six listed and must give a whole sample count, which
            // every listed value does at 48000 Hz.
            if (!kotlin.collections.CollectionsKt.listOf(new Double[]{Double.valueOf(2.5d), Double.valueOf(5.0d), Double.valueOf(10.0d), Double.valueOf(20.0d), Double.valueOf(40.0d), Double.valueOf(60.0d)}).contains(Double.valueOf(d)) || d4 != Math.rint(d4)) {
                throw new EncodeException("Opus frames are 2.5, 5, 10, 20, 40 or 60 ms, not " + d);
            }
            OpusNative.ensureLoaded();
            // encoderCreate writes the new handle into this one-element array and returns a
            // status; a nonzero status or a zero handle both count as failure.
            long[] jArr = new long[1];
            int encoderCreate = OpusNative.encoderCreate(48000, 1, opusSettings.application.value, jArr);
            if (encoderCreate != 0 || jArr[0] == 0) {
                throw new EncodeException("the Opus encoder is not available (" + encoderCreate + ")");
            }
            this.handle = jArr[0];
            // Each triple holds a label used only in the error message, the request code passed to
            // encoderSet, and the value. Settings apply in list order, and the first refusal
            // closes the handle and aborts.
            for (kotlin.Triple option : (List<kotlin.Triple>) kotlin.collections.CollectionsKt.listOf(new kotlin.Triple[]{new kotlin.Triple("bitrate", 4002, Integer.valueOf(opusSettings.bitrate)), new kotlin.Triple("complexity", 4010, Integer.valueOf(opusSettings.complexity)), new kotlin.Triple("vbr", 4006, Integer.valueOf(opusSettings.vbr ? 1 : 0)), new kotlin.Triple("vbr constraint", 4020, 0), new kotlin.Triple("bandwidth", 4008, Integer.valueOf(opusSettings.bandwidth.code)), new kotlin.Triple("signal", 4024, Integer.valueOf(opusSettings.signal.code)), new kotlin.Triple("lsb depth", 4036, 24), new kotlin.Triple("inband fec", 4012, 0), new kotlin.Triple("dtx", 4016, 0)})) {
                String str = (String) option.getFirst();
                int intValue = ((Number) option.getSecond()).intValue();
                int intValue2 = ((Number) option.getThird()).intValue();
                if (OpusNative.encoderSet(this.handle, intValue, intValue2) != 0) {
                    close();
                    throw new EncodeException("the Opus encoder refused its " + str + " (" + intValue2 + ")");
                }
            }
            int[] iArr = new int[1];
            // A nonzero status from encoderGet leaves valueOf null, which aborts construction
            // after closing the handle.
            Integer valueOf = OpusNative.encoderGet(this.handle, 4027, iArr) == 0 ? Integer.valueOf(iArr[0]) : null;
            if (valueOf == null) {
                close();
                throw new EncodeException("the Opus encoder has no lookahead");
            }
            this.frameSize = (int) d4;
            this.frame = new float[this.frameSize];
            this.lookahead = valueOf.intValue() * 48000 / 48000;
            // Receives each raw packet; encodeFrame copies out only the bytes written, so this
            // buffer can be reused for the next frame.
            this.outBuffer = new byte[4000];
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final byte[] encodeFrame() throws EncodeException {
        // Always encodes the whole frame, so it is called only once fill has reached frameSize.
        int encodeFloat = OpusNative.encodeFloat(this.handle, this.frame, 0, this.frameSize, this.outBuffer);
        // fill is cleared before the result is checked, so a failed encode also discards the
        // frame's samples.
        this.fill = 0;
        if (encodeFloat > 0) {
            byte[] copyOf = Arrays.copyOf(this.outBuffer, encodeFloat);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
            return copyOf;
        }
        // A zero or negative return counts as failure, and the native status goes into the
        // message.
        throw new EncodeException(3, "opus", "the Opus encoder failed (" + encodeFloat + ")");
    }

    @Override
    public final void close() {
        long j = this.handle;
        // Zeroing the handle turns repeat calls into no-ops, so the constructor's failure paths
        // and later callers can both close.
        if (j != 0) {
            OpusNative.encoderDestroy(j);
            this.handle = 0L;
        }
    }

    /**
     * Takes i2 samples from fArr starting at offset i and passes finished packets to the sink.
     */
    public final void encode(float[] fArr, int i, int i2, WindowBuffer windowBuffer) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fArr, "pcm");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(windowBuffer, "sink");
            if (this.flushed) {
                throw new EncodeException("the Opus encoder was flushed");
            }
            float[] fArr2 = this.frame;
            int length = fArr2.length;
            int i3 = 0;
            while (i3 < i2) {
                // Copies as much as fits. With frameSize 960, fill 900 and 100 new samples, the
                // first pass copies 60 and encodes, and the second copies 40, leaving fill at 40.
                int min = Math.min(length - this.fill, i2 - i3);
                for (int i4 = 0; i4 < min; i4++) {
                    float f = fArr[(i3 + i) + i4];
                    // NaN and infinite samples become 0 before they reach the native encoder.
                    fArr2[this.fill + i4] = (Float.isInfinite(f) || Float.isNaN(f)) ? 0.0f : f;
                }
                this.fill += min;
                i3 += min;
                if (this.fill == length) {
                    // prepare runs on the sink before each packet is queued on its target, and
                    // that target must be an OggOpusEncoder or the cast throws.
                    windowBuffer.prepare();
                    OggOpusEncoder oggOpusEncoder = (OggOpusEncoder) windowBuffer.target;
                    byte[] encodeFrame = encodeFrame();
                    oggOpusEncoder.pendingPackets.addLast(encodeFrame);
                    oggOpusEncoder.encodedFrames += 1;
                }
            }
            this.totalSamples += i2;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked encoder errors from members that cannot declare them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
