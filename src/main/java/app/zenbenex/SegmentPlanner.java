/*
 * Turns a growing list of scored points into AudioSegments, one for each run of consecutive points
 * that share an index, skipping the blank index from config. cursor remembers how far closed runs
 * have been consumed, so repeated calls with more points only process new input. When weights and
 * sampleCount are set, useSmoothing blends each run's peak score with its averaged weights.
 */
package app.zenbenex;

import java.util.ArrayList;
import java.util.Map;

public final class SegmentPlanner {
    public final SymbolTable config;
    public final ArrayList spans;
    public int cursor;
    public ArrayList segments;
    /**
     * Offset added to point positions before times are computed, so segments keep absolute times.
     */
    public int baseIndex = 0;
    public boolean useSmoothing = true;
    public ArrayList points = new ArrayList();
    /**
     * Two weight samples per point, with sampleCount bounding how many are valid.
     */
    public float[] weights = new float[0];
    public int sampleCount = 0;

    public SegmentPlanner(SymbolTable symbolTable) {
        this.config = symbolTable;
        this.segments = new ArrayList();
        this.spans = new ArrayList();
    }

    // Groups consecutive points with the same index into segments; the last group stays open
    // unless the input is complete.
    public final SessionHolder2 buildSegments(boolean complete) {
        int start = this.cursor;
        int size = this.points.size();
        AudioSegment openSegment = null;
        while (start < size) {
            int symbol = ((LayoutMetrics) this.points.get(start)).index;
            int last = start;
            while (last + 1 < size && ((LayoutMetrics) this.points.get(last + 1)).index == symbol) {
                last++;
            }
            int next = last + 1;
            // A run is closed when another run follows it or the caller says the input is
            // complete. The last run could still grow, so it stays open.
            boolean closed = complete || next < size;
            SymbolTable symbolTable = this.config;
            // Points whose index equals config.blankId make no segment but still advance the cursor.
            if (symbol != symbolTable.blankId) {
                int symbolIndex = ((LayoutMetrics) this.points.get(start)).index;
                int peak = start;
                // The peak is the point with the highest scale; on ties the earliest wins because
                // the comparison is strict.
                for (int k = start; k <= last; k++) {
                    if (((LayoutMetrics) this.points.get(k)).scale > ((LayoutMetrics) this.points.get(peak)).scale) {
                        peak = k;
                    }
                }
                Map map = TopKRanker.topKByHead;
                double score = TopKRanker.sigmoid(((LayoutMetrics) this.points.get(peak)).offset);
                if (this.useSmoothing) {
                    double sum = 0.0d;
                    int count = 0;
                    // Point k owns weight frames 2k and 2k+1, so points 3 to 4 average frames 6 to
                    // 9; frames at or past sampleCount are skipped.
                    for (int frame = start * 2; frame <= (last * 2) + 1; frame++) {
                        if (frame < this.sampleCount) {
                            Map headMap = TopKRanker.topKByHead;
                            sum = TopKRanker.sigmoid(this.weights[frame]) + sum;
                            count++;
                        }
                    }
                    if (count > 0) {
                        // Geometric mean of the averaged score and the peak score: a mean of 0.64
                        // and a peak of 0.81 give sqrt(0.5184) = 0.72.
                        score = Math.sqrt((sum / count) * score);
                    }
                }
                int base = this.baseIndex;
                // Each point step is 40 time units: with baseIndex 10 and start 3, the segment
                // starts at 520.
                AudioSegment audioSegment = new AudioSegment(symbolIndex, symbolTable.getSymbol(symbolIndex), (start + base) * 40L, (base + peak) * 40L, (base + last) * 40L, (float) score);
                if (closed) {
                    this.segments.add(audioSegment);
                } else {
                    openSegment = audioSegment;
                }
            }
            // Breaking before the cursor moves leaves it on the open run, so the next call builds
            // that run again with its new points.
            if (!closed) {
                break;
            }
            this.cursor = next;
            start = next;
        }
        ArrayList closedSegments = this.segments;
        // Returns the closed segments with any open segment appended, the points seen so far, the
        // closed count and the completion flag.
        return new SessionHolder2(new AppendedList(closedSegments, closedSegments.size(), openSegment), new AppendedList(this.points, size, null), this.segments.size(), complete);
    }
}
