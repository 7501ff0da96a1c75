package app.zenbenex;

/** Per-frame masks taken from the best token of each log_probs frame. */
public final class ArgmaxMasks {
    private ArgmaxMasks() {
    }

    /** True for each frame whose best label is not the blank (the first label). */
    public static boolean[] maskByLabel(HeadWeights weights, String[] labels) {
        int frames = weights.valuesPerHead;
        boolean[] mask = new boolean[frames];
        float[] summary = weights.values;
        float[] logProbs = weights.getValues(Head.LOG_PROBS);
        int classes = Head.LOG_PROBS.classes;
        for (int f = 0; f < frames; f++) {
            int best = 0;
            if (summary != null) {
                best = (int) summary[f * 5];
            } else if (logProbs != null) {
                for (int c = 1; c < classes; c++) {
                    if (logProbs[f * classes + c] > logProbs[f * classes + best]) {
                        best = c;
                    }
                }
            }
            mask[f] = best < labels.length && !labels[best].equals(labels[0]);
        }
        return mask;
    }
}
