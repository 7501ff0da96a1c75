package app.cloud;

import java.util.Map;

/**
 * The end of one recognition session as the day's report counts it (BranchLambda kind 17): audio
 * seconds and milliseconds, whether it finished, compute microseconds, speech and silence frames (40 ms
 * each), tokens by label, whether it counts as cancelled (no audio; its cohort counts are then
 * taken back) and how it ended.
 */
public final class SessionEnd {
    public final double seconds;
    public final boolean completed;
    public final boolean finished;
    public final long millis;
    /** Compute time in microseconds (SessionStats.computeUs); summed into the cohort's maxNanos slot, reported as compute_us. */
    public final long maxNanos;
    /** Speech frames of 40 ms. */
    public final int weight;
    /** Silence frames of 40 ms. */
    public final int nanos;
    public final Map labels;
    public final boolean sessionEnded;
    public final String endReason;

    public SessionEnd(double seconds, boolean completed, boolean finished, long millis, long computeUs, int speechFrames,
                      int silenceFrames, Map labels, boolean cancelled, String endReason) {
        this.seconds = seconds;
        this.completed = completed;
        this.finished = finished;
        this.millis = millis;
        this.maxNanos = computeUs;
        this.weight = speechFrames;
        this.nanos = silenceFrames;
        this.labels = labels;
        this.sessionEnded = cancelled;
        this.endReason = endReason;
    }
}
