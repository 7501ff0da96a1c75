/*
 * Converts a stream at inputRate to 48 kHz by windowed-sinc interpolation. The constructor builds
 * a lookup table of the kernel, sampled 512 times per input sample up to kernelWidth. resample
 * computes each output sample from up to 2 × halfTaps buffered inputs, hands the output in blocks
 * of up to 2048 to a sink, and trims input that no later output can reach. inputCount is the total
 * input received, while inputBuffer holds filled samples starting at index inputOffset.
 */
package app.audio2;

import errors.EncodeException;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function3;
import kotlin.ranges.RangesKt;

public final class SincResampler {
    public final int inputRate;
    /**
     * Cutoff as a fraction of the input Nyquist; it also scales the kernel gain.
     */
    public final double ratio;
    public final float[] kernel;
    public final double kernelWidth;
    public final int halfTaps;
    /**
     * Table entries per input sample, so distance d maps to index d × 512.
     */
    public final double phaseScale;
    public float[] inputBuffer;
    public final float[] outputBuffer;
    public long inputOffset;
    public int filled;
    public long inputCount;
    public long outputPos;
    public boolean ended;

    public SincResampler(int rate) {
        try {
            this.inputRate = rate;
            // Example: 16000 Hz gives 0.95, width 33.68 and 34 half-taps; 96000 Hz gives 0.475,
            // width 67.37 and 68.
            double cutoff = Math.min(1.0d, (double) 48000 / rate) * 0.95d;
            this.ratio = cutoff;
            double width = 32 / cutoff;
            this.kernelWidth = width;
            this.halfTaps = (int) Math.ceil(width);
            this.inputBuffer = new float[4096];
            this.outputBuffer = new float[2048];
            // Rates outside 8000 to 384000 Hz throw, after the fields above are set.
            if (rate < 8000 || rate > 384000) {
                throw new EncodeException("cannot resample " + rate + " Hz to 48 kHz");
            }
            // The two extra entries keep the upper interpolation index in range at the kernel's
            // edge.
            int tableSize = (int) (width * 512) + 2;
            this.phaseScale = 512.0d;
            float[] table = new float[tableSize];
            int index = 0;
            while (index < tableSize) {
                double distance = index / this.phaseScale;
                float value = 0.0f;
                if (distance < this.kernelWidth) {
                    double x = this.ratio * distance;
                    double sinc = x == 0.0d ? 1.0d : Math.sin(x * 3.141592653589793d) / (x * 3.141592653589793d);
                    // Entries at or beyond kernelWidth stay 0.
                    value = (float) ((this.ratio * sinc) * kaiserWindow(distance, this.kernelWidth, 9.0d));
                }
                table[index] = value;
                index++;
            }
            this.kernel = table;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kaiser window: I0(beta × sqrt(1 − t²)) / I0(beta) with t = position / halfWidth, and 0 from
     * the edge outward.
     */
    private final double kaiserWindow(double position, double halfWidth, double beta) {
        double it = position / halfWidth;
        if (it >= 1.0d) {
            return 0.0d;
        }
        double disc = Math.sqrt(1.0d - (it * it)) * beta;
        return computeSeriesSum(disc) / computeSeriesSum(beta);
    }

    /**
     * finalPass fixes the output count from all input received; otherwise output stops where the
     * right taps are still missing.
     */
    public final void resample(boolean finalPass, Function3 sink) {
        Integer start = 0;
        int rate = this.inputRate;
        long end;
        if (finalPass) {
            long scaled = this.inputCount * 48000;
            long rateLong = rate;
            // Rounds up: 100 inputs at 16000 Hz give 300 outputs, and 101 give 303.
            end = (scaled + rateLong - 1L) / rateLong;
        } else {
            end = Long.MAX_VALUE;
        }
        int n = 0;
        int taps;
        float[] out;
        while (true) {
            long pos = this.outputPos;
            out = this.outputBuffer;
            taps = this.halfTaps;
            if (pos >= end) {
                break;
            }
            // Example at 16000 Hz: output 5 gives numerator 80000, so inA is 1 and frac is 32000 /
            // 48000, about 0.667.
            long numerator = pos * rate;
            long inA = numerator / 48000;
            double frac = (double) (numerator % 48000) / 48000;
            // Without the final pass, wait until all taps right of the center have arrived.
            if (!finalPass && inA + taps >= this.inputCount) {
                break;
            }
            long last = inA + taps;
            double acc = 0.0;
            // Taps outside the received input, or already trimmed from the buffer, are skipped,
            // which in effect counts them as zero.
            for (long l = inA - taps + 1L; l <= last; l += 1L) {
                long local = l - this.inputOffset;
                if (l >= 0L && l < this.inputCount && local >= 0L && local < this.filled) {
                    // The kernel value at this distance is interpolated linearly between the two
                    // nearest table entries.
                    double phase = Math.abs(inA - l + frac) * this.phaseScale;
                    int lower = (int) phase;
                    int upper = lower + 1;
                    float[] table = this.kernel;
                    if (upper < table.length) {
                        float base = table[lower];
                        float weight = (table[upper] - base) * (float) (phase - lower) + base;
                        acc += (double) (this.inputBuffer[(int) local] * weight);
                    }
                }
            }
            // The same array is reused for each block, so the sink must consume it before it
            // returns.
            if (n == out.length) {
                sink.invoke(out, start, n);
                n = 0;
            }
            out[n] = (float) acc;
            n++;
            this.outputPos += 1L;
        }
        if (n > 0) {
            sink.invoke(out, start, n);
        }
        // Drop input samples that no later output can reach.
        int keep = (int) RangesKt.coerceIn(this.outputPos * rate / 48000 - taps - this.inputOffset, 0L, this.filled);
        if (keep > 0) {
            float[] buffer = this.inputBuffer;
            ArraysKt.copyInto(buffer, buffer, 0, keep, this.filled);
            this.filled -= keep;
            this.inputOffset += keep;
        }
    }

    /**
     * Power series for the modified Bessel function I0, adding ((x/2)^i / i!)² up to 49 terms, or
     * until a term drops below 1e-12 of the sum.
     */
    public static double computeSeriesSum(double x) {
        double term = 1.0d;
        double sum = 1.0d;
        for (int i = 1; i < 50; i++) {
            double factor = x / (i * 2.0d);
            term *= factor * factor;
            sum += term;
            if (term < 1.0E-12d * sum) {
                break;
            }
        }
        return sum;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
