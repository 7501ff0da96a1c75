/*
 * Sets ZenbenexBridge.scope to a sink that records every event, then sends two chunks and one
 * event through PayloadMapper and checks the maps that arrive. A SegmentPlanner with smoothing off
 * gets five points, whose top symbols are 0, 2, 2, 0 and 3. It builds segments twice, first with
 * false and then with true, and each result is wrapped in an EngineConfig with a 10-frame conf
 * head.
 */
package app.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.zenbenex.EngineConfig;
import app.zenbenex.Head;
import app.zenbenex.HeadWeights;
import app.zenbenex.LayoutMetrics;
import app.zenbenex.SegmentPlanner;
import app.zenbenex.SymbolTable;
import app.zenbenex.TimeValue;
import app.zenbenex.VocabularyWeights;
import app.zenbenex.ZenbenexBackend;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PayloadMapperTest {

    /** Chunks carry the segments from the last settled one on and the heads' frames; session events are named. */
    @Test
    public void chunksAndEventsGoToTheSink() throws Throwable {
        List<Object> sent = new ArrayList<>();
        ZenbenexBridge.scope = new EventChannel.EventSink() {
            public void success(Object event) { sent.add(event); }
            public void error(String code, String message, Object details) { }
            public void endOfStream() { }
        };
        ZenbenexBridge.prepare();
        SymbolTable symbols = new SymbolTable(0, new String[]{"<blk>", "|", "a", "b"});
        SegmentPlanner planner = new SegmentPlanner(symbols);
        planner.useSmoothing = false;
        // With "<blk>" at 0, the runs give one segment for "a" (id 2) and one for "b" (id 3); the
        // expected first times, 40 and 160, are their starts at points 1 and 4 times 40.
        for (int top : new int[]{0, 2, 2, 0, 3}) {
            planner.points.add(new LayoutMetrics(top, 1f, 2f, null, null));
        }
        VocabularyWeights conf = new VocabularyWeights(new HeadWeights(5, Map.of(Head.CONF, new float[10]), null), symbols);
        PayloadMapper.chunkMapper.emit(new EngineConfig(0, 200, 0, ZenbenexBackend.CPU, conf, planner.buildSegments(false)), null);
        PayloadMapper.chunkMapper.emit(new EngineConfig(1, 200, 0, ZenbenexBackend.CPU, conf, planner.buildSegments(true)), null);
        PayloadMapper.eventMapper.emit(new TimeValue(80), null);

        Map first = (Map) sent.get(0);
        // The first chunk reports one settled segment, so the second chunk starts from segment 1
        // and carries only "b" (id 3).
        assertEquals(1, first.get("settled"));
        assertArrayEquals(new int[]{2, 3}, (int[]) first.get("ids"));
        assertArrayEquals(new int[]{40, 160}, (int[]) first.get("first"));
        assertEquals(10, ((Map) ((Map) first.get("heads")).get("conf")).get("frames"));
        Map second = (Map) sent.get(1);
        assertEquals(1, second.get("from"));
        assertArrayEquals(new int[]{3}, (int[]) second.get("ids"));
        // TimeValue(80) arrives as a speechStarted event whose atMs is the long 80.
        assertEquals(Map.of("type", "event", "kind", "speechStarted", "atMs", 80L), sent.get(2));
    }
}
