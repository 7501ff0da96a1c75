package app.tensor;

import java.util.Arrays;

/** Operations on the core's outputs: status names, per-frame summaries and top-k of score rows. */
public final class TensorOps {
    private TensorOps() {
    }

    public static String statusName(int status) {
        // -100 is reported as "closed"; codes outside -11 to 0 as "status" and the number, e.g.
        // "status 5".
        if (status != -100) {
            switch (status) {
                case -11:
                    return "busy";
                case -10:
                    return "key store";
                case -9:
                    return "stopped";
                case -8:
                    return "engine";
                case -7:
                    return "file refused";
                case -6:
                    return "lease refused";
                case -5:
                    return "needs a lease";
                case -4:
                    return "manifest";
                case -3:
                    return "storage";
                case -2:
                    return "no memory";
                case -1:
                    return "argument";
                case 0:
                    return "ok";
                default:
                    return "status " + status;
            }
        }
        return "closed";
    }

    /**
     * For each frame returns: best index, second index, best value, second value, best minus second.
     */
    public static final float[] summarizeFrames(float[] logProbs, int frames, int vocab) {
        // Example: 2 frames with vocab 3 need at least 6 inputs and produce 10 outputs.
        if (frames < 0 || vocab < 2 || logProbs.length < frames * vocab) {
            throw new IllegalArgumentException("log_probs is not [frames, vocab]");
        }
        float[] result = new float[frames * 5];
        int next;
        for (int frame = 0; frame < frames; frame = next) {
            next = frame + 1;
            // With k 2 topK returns column, value and gap for the best and then the second best,
            // so indexes 0 and 3 hold the columns and 1 and 4 the values. A vocab above 64 is
            // rejected by topK.
            float[] top = topK(kotlin.collections.ArraysKt.copyOfRange(logProbs, frame * vocab, next * vocab), 1, vocab, 2);
            int base = frame * 5;
            result[base] = top[0];
            result[base + 1] = top[3];
            result[base + 2] = top[1];
            result[base + 3] = top[4];
            result[base + 4] = top[1] - top[4];
        }
        return result;
    }

    /**
     * For each row returns k triples of (column, value, gap to the next best value).
     */
    public static final float[] topK(float[] values, int frames, int cols, int k) {
        // cols must be 1 to 64 and k 1 to cols; values longer than frames * cols are allowed and
        // the excess is ignored.
        if (frames < 0 || 1 > cols || cols >= 65 || 1 > k || k > cols || values.length < frames * cols) {
            throw new IllegalArgumentException("not [frames, cols] with 1 <= k <= cols");
        }
        float[] result = new float[frames * k * 3];
        // One pick past k gives the gap for the last reported rank; when k equals cols there is
        // none and that gap is 0. Example: row [0.1, 0.5, 0.3] with k 2 yields 1, 0.5, 0.2, 2,
        // 0.3, 0.2.
        int picks = k < cols ? k + 1 : k;
        boolean[] taken = new boolean[cols];
        int[] order = new int[cols + 1];
        for (int frame = 0; frame < frames; frame++) {
            int rowStart = frame * cols;
            Arrays.fill(taken, false);
            for (int pick = 0; pick < picks; pick++) {
                int best = -1;
                for (int col = 0; col < cols; col++) {
                    if (!taken[col]) {
                        float value = values[rowStart + col];
                        // A number always replaces a NaN as best and a NaN never replaces a
                        // number, so a NaN is picked only once every remaining column is NaN. A
                        // column must be strictly greater to win, so on ties the lowest column
                        // wins.
                        if (best >= 0) {
                            float bestValue = values[rowStart + best];
                            // NaN ranks above any number.
                            if (!(value > bestValue) && (bestValue == bestValue || value != value)) {
                                continue;
                            }
                        }
                        best = col;
                    }
                }
                taken[best] = true;
                order[pick] = best;
            }
            int rank = 0;
            while (rank < k) {
                int offset = (frame * k + rank) * 3;
                int col = order[rank];
                float value = values[rowStart + col];
                result[offset] = col;
                result[offset + 1] = value;
                result[offset + 2] = ++rank < cols ? value - values[order[rank] + rowStart] : 0.0F;
            }
        }
        return result;
    }
}
