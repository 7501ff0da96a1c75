/*
 * Feeds the planner one layout point per frame, each with a fixed top symbol. It checks the
 * segments of the group that is still open, and how SegmentBuilder splits them into words.
 */
package app.zenbenex;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SegmentPlannerTest {

    /** Blank points make no segment, the open group waits, SegmentBuilder splits words at the separator. */
    @Test
    public void blanksAndSeparators() {
        SegmentPlanner planner = new SegmentPlanner(new SymbolTable(0, new String[]{"<blk>", "|", "a", "b"}));
        // With smoothing off, each point keeps its own top symbol, so the expected labels follow
        // the input array directly.
        planner.useSmoothing = false;
        for (int top : new int[]{0, 2, 2, 0, 2, 1, 3, 0}) {
            planner.points.add(new LayoutMetrics(top, 1f, 2f, null, null));
        }
        SessionHolder2 open = planner.buildSegments(false);
        assertEquals(4, open.topK);
        List<String> labels = new ArrayList<>();
        for (Object s : open.tokens) {
            labels.add(((AudioSegment) s).label + "@" + ((AudioSegment) s).startTime);
        }
        // Start times step by 40 per point: a at point 1, a again at 4 after the blank at 3, the
        // separator at 5 and b at 6 give 40, 160, 200 and 240.
        assertEquals(List.of("a@40", "a@160", "|@200", "b@240"), labels);
        List words = (List) new SegmentBuilder(open, 1).invoke();
        assertEquals(2, words.size());
        assertEquals(2, ((DecodedWord) words.get(0)).tokens.size());
    }
}
