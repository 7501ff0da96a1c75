package app.zenbenex;

/** One decoded frame: its best and second class and the log-probabilities read at it. */
public final class CtcFrame {
    public final float topLogProb;
    public final float blkLogProb;
    public final int frame;
    public final int top;
    public final int runnerUp;

    public CtcFrame(float topLogProb, float blkLogProb, int frame, int top, int runnerUp) {
        this.topLogProb = topLogProb;
        this.blkLogProb = blkLogProb;
        this.frame = frame;
        this.top = top;
        this.runnerUp = runnerUp;
    }
}
