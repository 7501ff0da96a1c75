package ai.quaroren.tajweedformer.core;

import kotlin.collections.CollectionsKt;

import app.zenbenex.Head;

import java.util.ArrayList;
import java.util.List;

public abstract class SignalUtils {

    /** Every head, in the core's order (the decompiled list named them Head.A to Head.E). */
    public static final List<Head> labels = Head.entries;

    /** Frame-wise argmax, dropping consecutive repeats and the background class 0. */
    public static int[] collapseArgmax(float[] logits, int classes) {
        // Trailing values that do not fill a whole frame are ignored, e.g. 10 logits with 3
        // classes give 3 steps.
        int steps = logits.length / classes;
        ArrayList<Integer> raw = new ArrayList<>();
        int prev = -1;
        for (int n = 0; n < steps; n++) {
            int best = 0;
            for (int k = 1; k < classes; k++) {
                // Strict `>` means ties go to the lower class index.
                if (logits[n * classes + k] > logits[n * classes + best]) best = k;
            }
            // `prev` is updated even for class 0, so 2,0,2 yields [2,2] while 2,2 yields [2].
            if (best != prev && best != 0) raw.add(best);
            prev = best;
        }
        return CollectionsKt.toIntArray(raw);
    }

    /** Linear-interpolation resampling from srcHz to dstHz. */
    public static float[] resample(float[] x, int srcHz, int dstHz) {
        // Returns the input array itself, not a copy, when the rates match or the input is empty.
        if (srcHz == dstHz || x.length == 0) return x;
        // The long product avoids int overflow, e.g. 48000 samples from 48000 Hz to 16000 Hz give
        // 16000.
        int n2 = (int)((long) x.length * dstHz / srcHz);
        float[] y = new float[n2];
        for (int n = 0; n < n2; n++) {
            final double pos = (double) n * srcHz / dstHz;
            final int i2 = (int) pos;
            final float w = (float)(pos - i2);
            // Output positions past the last input pair repeat the final input sample.
            y[n] = i2 + 1 < x.length
                    ? (1f - w) * x[i2] + w * x[i2 + 1]
                    : x[x.length - 1];
        }
        return y;
    }

    // The golden check's names: the heads it may compare and a head's token sequence.
    public static final List<Head> heads = labels;
    public static int[] tokens(float[] logits, int classes) { return collapseArgmax(logits, classes); }
}
