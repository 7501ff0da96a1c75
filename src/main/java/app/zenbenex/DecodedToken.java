package app.zenbenex;

/** A token collapsed from a run of equal frames, with the frames it spans and its scores. */
public final class DecodedToken {
    public final int tokenId;
    public final String symbol;
    public final int firstFrame;
    public final int lastFrame;
    public final float logProb;
    public final float margin;
    public final int runnerUp;
    public final Float confidenceValue;
    public final float score;

    public DecodedToken(int tokenId, String symbol, int firstFrame, int lastFrame, float logProb, float margin,
            int runnerUp, Float confidenceValue, float score) {
        this.tokenId = tokenId;
        this.symbol = symbol;
        this.firstFrame = firstFrame;
        this.lastFrame = lastFrame;
        this.logProb = logProb;
        this.margin = margin;
        this.runnerUp = runnerUp;
        this.confidenceValue = confidenceValue;
        this.score = score;
    }
}
