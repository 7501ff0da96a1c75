package app.zenbenex;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DecoderTest {

    private static final SymbolTable SYMBOLS = new SymbolTable(0, new String[]{"<blk>", "|", "a", "b", "c"});

    /** Blanks (0) make no token, repeats collapse, the separator (1) splits words and is dropped. */
    @Test
    public void blanksAndSeparators() {
        int[] tops = {0, 2, 2, 0, 2, 1, 3, 0};
        float[] logProbs = new float[tops.length * 38];
        for (int f = 0; f < tops.length; f++) {
            java.util.Arrays.fill(logProbs, f * 38, (f + 1) * 38, -9f);
            logProbs[f * 38 + tops[f]] = -0.1f;
        }
        ValueHolder ctc = TopKRanker.rank(new HeadWeights(tops.length, Map.of(Head.LOG_PROBS, logProbs), null), SYMBOLS, 10);
        assertEquals(4, ctc.value.size());
        DecodedToken first = (DecodedToken) ctc.value.get(0);
        assertEquals("a 11-12", first.symbol + " " + first.firstFrame + "-" + first.lastFrame);
        assertEquals(2, ctc.words.size());
        assertEquals(2, ((DecodedWord) ctc.words.get(0)).tokens.size());
        assertEquals("b", ((DecodedToken) ((DecodedWord) ctc.words.get(1)).tokens.get(0)).symbol);

        SegmentPlanner planner = new SegmentPlanner(SYMBOLS);
        planner.useSmoothing = false;
        for (int top : tops) {
            planner.points.add(new LayoutMetrics(top, 1f, 2f, null, null));
        }
        SessionHolder2 open = planner.buildSegments(false);
        // The trailing blank group is still open; a, a, |, b are closed and segments ignore blanks.
        assertEquals(4, open.topK);
        List<String> labels = new ArrayList<>();
        for (Object s : open.tokens) {
            labels.add(((AudioSegment) s).label + "@" + ((AudioSegment) s).startTime);
        }
        assertEquals(List.of("a@40", "a@160", "|@200", "b@240"), labels);
        List words = (List) new SegmentBuilder(open, 1).invoke();
        assertEquals(2, words.size());
        assertEquals(2, ((DecodedWord) words.get(0)).tokens.size());
    }
}
