package app.zenbenex;

/** The k best classes of each frame of a head: ids, values and gaps to the next best, frame by frame. */
public final class TopKResult {
    public final int[] ids;
    public final float[] probs;
    public final float[] scores;

    public TopKResult(int[] ids, float[] probs, float[] scores) {
        this.ids = ids;
        this.probs = probs;
        this.scores = scores;
    }
}
