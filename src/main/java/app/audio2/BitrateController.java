package app.audio2;

/**
 * An adaptive bitrate ladder: on congestion step one rung down to a lower bitrate; after
 * [STABLE_REPORTS_REQUIRED] consecutive reports with the upload backlog at or below
 * [BACKLOG_THRESHOLD_SECONDS], step one rung back up.
 */
public final class BitrateController {
    /** The bitrate ladder in bits/s, highest to lowest. */
    public static final int[] BITRATES = {192000, 96000, 64000, 32000};

    /**
     * Last index of BITRATES, the lowest rung.
     */
    private static final int MAX_INDEX = 3;
    private static final int STABLE_REPORTS_REQUIRED = 3;
    private static final double BACKLOG_THRESHOLD_SECONDS = 30.0;

    /**
     * Index into BITRATES; 0 is 192000 and 3 is 32000.
     */
    public int index;
    public int consecutiveCleanReports;

    /** Call on congestion: moves one rung toward the lowest bitrate and resets the report streak. */
    public final synchronized void onCongestion() {
        index = Math.min(index + 1, MAX_INDEX);
        consecutiveCleanReports = 0;
    }

    /**
     * Call on each report. Steps back up only when enough consecutive reports have accumulated
     * and [backlogSeconds] is within the threshold.
     */
    public final synchronized void onReport(double backlogSeconds) {
        // Only a report with its backlog within the threshold advances the streak, capped at 3; a
        // report above the threshold resets it.
        if (backlogSeconds > BACKLOG_THRESHOLD_SECONDS) {
            consecutiveCleanReports = 0;
            return;
        }
        if ((consecutiveCleanReports = Math.min(consecutiveCleanReports + 1, STABLE_REPORTS_REQUIRED)) >= STABLE_REPORTS_REQUIRED) {
            int current = index;
            // At the top rung, the streak stays at 3, and nothing changes.
            if (current > 0) {
                current--;
                index = current;
                consecutiveCleanReports = 0;
            }
        }
    }
}
