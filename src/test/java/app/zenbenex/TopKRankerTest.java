/*
 * Builds a log-probability grid of 8 frames by 38 classes, where one class per frame scores -0.1
 * and every other class -9. It ranks the grid and checks the decoded tokens, the words and the
 * per-frame top-k ids.
 */
package app.zenbenex;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class TopKRankerTest {

    /** Blanks (0) make no token, runs collapse, the separator (1) splits words and is dropped. */
    @Test
    public void blanksAndSeparators() {
        int[] tops = {0, 2, 2, 0, 2, 1, 3, 0};
        float[] logProbs = new float[tops.length * 38];
        for (int f = 0; f < tops.length; f++) {
            Arrays.fill(logProbs, f * 38, (f + 1) * 38, -9f);
            logProbs[f * 38 + tops[f]] = -0.1f;
        }
        SymbolTable symbols = new SymbolTable(0, new String[]{"<blk>", "|", "a", "b"});
        ValueHolder ctc = TopKRanker.rank(new HeadWeights(tops.length, Map.of(Head.LOG_PROBS, logProbs), null), symbols, 10);
        // The repeated a in frames 1 and 2 collapses into one token, while the a in frame 4, after
        // a blank, starts a new one. With the separator and b, that gives 4 tokens.
        assertEquals(4, ctc.value.size());
        DecodedToken first = (DecodedToken) ctc.value.get(0);
        // The first a covers input frames 1 and 2, and is reported as frames 11 to 12.
        assertEquals("a 11-12", first.symbol + " " + first.firstFrame + "-" + first.lastFrame);
        assertEquals(2, ctc.words.size());
        assertEquals(2, ((DecodedWord) ctc.words.get(0)).tokens.size());
        assertEquals("b", ((DecodedToken) ((DecodedWord) ctc.words.get(1)).tokens.get(0)).symbol);
        TopKResult top = (TopKResult) ctc.topK.get(Head.A);
        // The top-k result for head A holds two ids per frame.
        assertEquals(tops.length * 2, top.ids.length);
        assertEquals(2, top.ids[2]);
    }
}
