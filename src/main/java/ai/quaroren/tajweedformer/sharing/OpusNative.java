/*
 * Keeps live Concentus encoders in a static map keyed by numeric handles, so callers hold only a
 * long. encoderCreate registers an encoder and writes its handle into outHandle[0]; encoderSet and
 * encoderGet change or read its settings; encodeFloat turns float frames into packets;
 * encoderDestroy drops it. Every call except create looks the handle up first and answers
 * OPUS_INVALID_STATE when the handle is unknown or destroyed. Failures come back as negative
 * status codes instead of being thrown to the caller.
 */
package ai.quaroren.tajweedformer.sharing;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusBandwidth;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusSignal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Opus encoder bridge. It speaks libopus' encoder calls (handles, ctl request codes, status
 * codes) and hands them on to Concentus, the pure-Java port of libopus; float samples are
 * converted to 16-bit.
 */
public final class OpusNative {
    public static final OpusNative INSTANCE = new OpusNative();

    private static final int OPUS_OK = 0;
    private static final int OPUS_BAD_ARG = -1;
    private static final int OPUS_INTERNAL_ERROR = -3;
    private static final int OPUS_INVALID_STATE = -6;
    private static final int OPUS_UNIMPLEMENTED = -5;

    /**
     * Shared across threads through a ConcurrentHashMap; an entry lives from encoderCreate until
     * encoderDestroy.
     */
    private static final Map<Long, OpusEncoder> ENCODERS = new ConcurrentHashMap<>();
    /**
     * Starts at 0 and is incremented before each use, so the first handle is 1 and 0 is never
     * issued.
     */
    private static final AtomicLong NEXT_HANDLE = new AtomicLong();

    private OpusNative() {
    }

    /** Nothing to load: the encoder is Java. */
    public static void ensureLoaded() {
    }

    public static String version() {
        return "concentus 1.0.2";
    }

    public static int encoderCreate(int rate, int channels, int application, long[] outHandle) {
        OpusApplication app;
        // Only these three application codes are accepted; any other returns OPUS_BAD_ARG before
        // an encoder is built.
        switch (application) {
            case 2048: app = OpusApplication.OPUS_APPLICATION_VOIP; break;
            case 2049: app = OpusApplication.OPUS_APPLICATION_AUDIO; break;
            case 2051: app = OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY; break;
            default: return OPUS_BAD_ARG;
        }
        try {
            OpusEncoder encoder = new OpusEncoder(rate, channels, app);
            long handle = NEXT_HANDLE.incrementAndGet();
            ENCODERS.put(handle, encoder);
            outHandle[0] = handle;
            return OPUS_OK;
        } catch (OpusException | IllegalArgumentException e) {
            return OPUS_BAD_ARG;
        }
    }

    public static int encoderSet(long handle, int request, int value) {
        OpusEncoder encoder = ENCODERS.get(handle);
        if (encoder == null) {
            return OPUS_INVALID_STATE;
        }
        try {
            // Boolean requests treat any non-zero value as on. A request with no case here returns
            // OPUS_UNIMPLEMENTED and leaves the encoder unchanged.
            switch (request) {
                case 4002: encoder.setBitrate(value); break;
                case 4010: encoder.setComplexity(value); break;
                case 4006: encoder.setUseVBR(value != 0); break;
                case 4020: encoder.setUseConstrainedVBR(value != 0); break;
                case 4008: {
                    OpusBandwidth bandwidth;
                    // An unknown bandwidth value returns OPUS_BAD_ARG at once instead of reaching
                    // the outer default.
                    switch (value) {
                        case -1000: bandwidth = OpusBandwidth.OPUS_BANDWIDTH_AUTO; break;
                        case 1101: bandwidth = OpusBandwidth.OPUS_BANDWIDTH_NARROWBAND; break;
                        case 1102: bandwidth = OpusBandwidth.OPUS_BANDWIDTH_MEDIUMBAND; break;
                        case 1103: bandwidth = OpusBandwidth.OPUS_BANDWIDTH_WIDEBAND; break;
                        case 1104: bandwidth = OpusBandwidth.OPUS_BANDWIDTH_SUPERWIDEBAND; break;
                        case 1105: bandwidth = OpusBandwidth.OPUS_BANDWIDTH_FULLBAND; break;
                        default: return OPUS_BAD_ARG;
                    }
                    encoder.setBandwidth(bandwidth);
                    break;
                }
                case 4024: {
                    OpusSignal signal;
                    switch (value) {
                        case -1000: signal = OpusSignal.OPUS_SIGNAL_AUTO; break;
                        case 3001: signal = OpusSignal.OPUS_SIGNAL_VOICE; break;
                        case 3002: signal = OpusSignal.OPUS_SIGNAL_MUSIC; break;
                        default: return OPUS_BAD_ARG;
                    }
                    encoder.setSignalType(signal);
                    break;
                }
                case 4036: encoder.setLSBDepth(value); break;
                case 4012: encoder.setUseInbandFEC(value != 0); break;
                case 4016: encoder.setUseDTX(value != 0); break;
                default: return OPUS_UNIMPLEMENTED;
            }
            return OPUS_OK;
        } catch (IllegalArgumentException e) {
            return OPUS_BAD_ARG;
        }
    }

    public static int encoderGet(long handle, int request, int[] out) {
        OpusEncoder encoder = ENCODERS.get(handle);
        if (encoder == null) {
            return OPUS_INVALID_STATE;
        }
        // Only lookahead (4027) and bitrate (4003) can be read, and the value goes to out[0].
        switch (request) {
            case 4027: out[0] = encoder.getLookahead(); return OPUS_OK;
            case 4003: out[0] = encoder.getBitrate(); return OPUS_OK;
            default: return OPUS_UNIMPLEMENTED;
        }
    }

    /** Encodes frameSize mono samples of pcm from offset; returns the packet length in out, or a negative status. */
    public static int encodeFloat(long handle, float[] pcm, int offset, int frameSize, byte[] out) {
        OpusEncoder encoder = ENCODERS.get(handle);
        if (encoder == null) {
            return OPUS_INVALID_STATE;
        }
        // Each float in -1..1 scales to 16 bits: 0.5f gives 16384, -1.0f gives -32768, and 1.0f
        // gives 32768, which the clamp cuts to 32767.
        short[] samples = new short[frameSize];
        for (int i = 0; i < frameSize; i++) {
            float scaled = pcm[offset + i] * 32768.0f;
            samples[i] = (short) Math.max(-32768, Math.min(32767, Math.round(scaled)));
        }
        try {
            // The whole out array is offered as packet space; a non-negative return is the
            // packet's byte count.
            return encoder.encode(samples, 0, frameSize, out, 0, out.length);
        } catch (OpusException | RuntimeException e) {
            return OPUS_INTERNAL_ERROR;
        }
    }

    public static void encoderDestroy(long handle) {
        // Removing an unknown handle does nothing; any later call with a removed handle gets
        // OPUS_INVALID_STATE.
        ENCODERS.remove(handle);
    }
}
