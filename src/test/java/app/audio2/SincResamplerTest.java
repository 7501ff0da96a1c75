/*
 * Feeds one second of a 1 kHz sine at 44.1 kHz into SincResampler in 21 blocks of 2100 samples. It
 * writes each block straight into inputBuffer, advances filled and inputCount, and calls
 * resample(false, sink); after the last block it calls resample(true, sink) once more. The sink
 * collects the output, which is then checked for length and against an ideal 48 kHz sine.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import org.junit.Test;

public class SincResamplerTest {
    /** One second of a 1 kHz tone at 44.1 kHz comes out as 48000 samples of the same tone at 48 kHz. */
    @Test
    public void toneKeepsItsFrequencyAndLevel() {
        SincResampler resampler = new SincResampler(44100);
        float[] out = new float[48000];
        int[] n = {0};
        // The sink gets the resampler's buffer, offset and count as untyped arguments; n[0] is the
        // write position, so successive runs land back to back in out.
        Function3<Object, Object, Object, Object> sink = (buf, off, count) -> {
            System.arraycopy((float[]) buf, (Integer) off, out, n[0], (Integer) count);
            n[0] += (Integer) count;
            return Unit.INSTANCE;
        };
        for (int start = 0; start < 44100; start += 2100) {
            for (int i = 0; i < 2100; i++) {
                // Samples go in after what the resampler still holds (filled), and start + i keeps
                // the phase continuous from one block to the next.
                resampler.inputBuffer[resampler.filled + i] = (float) (0.8 * Math.sin(2 * Math.PI * 1000 * (start + i) / 44100.0));
            }
            resampler.filled += 2100;
            resampler.inputCount += 2100;
            resampler.resample(false, sink);
        }
        resampler.resample(true, sink);
        assertEquals(48000, n[0]);
        double maxErr = 0;
        // The first and last 100 output samples are left out, so the ends of the signal do not
        // count toward the error.
        for (int i = 100; i < 47900; i++) {
            maxErr = Math.max(maxErr, Math.abs(out[i] - 0.8 * Math.sin(2 * Math.PI * 1000 * i / 48000.0)));
        }
        // A bound of 2e-3 against an amplitude of 0.8 allows 0.25% of the peak.
        assertTrue("max error " + maxErr, maxErr < 2e-3);
    }
}
