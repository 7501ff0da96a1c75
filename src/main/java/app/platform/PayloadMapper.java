/*
 * Collects flow items and turns each into a map sent to the Flutter event sink in
 * ZenbenexBridge.scope: session events become "event" maps with a kind string, and engine configs
 * become "chunk" maps holding the new segments as parallel arrays, per-head weight data and a
 * backend label. The chunk path shares ZenbenexBridge.any across calls, reading the previous
 * settled index and storing the current one, so each chunk starts where the last one ended.
 * Nothing is sent while scope is null, and any throwable is rethrown unchecked.
 */
package app.platform;

import app.zenbenex.AppendedList;
import app.zenbenex.BackendIndexed;
import app.zenbenex.EngineConfig;
import app.zenbenex.Head;
import app.zenbenex.HeadWeights;
import app.zenbenex.InvalidArgumentException;
import app.zenbenex.IoFunctions;
import app.zenbenex.SessionEvent;
import app.zenbenex.ZenbenexError;
import app.zenbenex.RangeResult;
import app.zenbenex.ResultWithSource;
import app.zenbenex.SessionHolder2;
import app.zenbenex.AudioSegment;
import app.zenbenex.SymbolTable;
import app.zenbenex.TimeValue;
import app.zenbenex.VocabularyWeights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Maps stream data to a map payload and sends it to ZenbenexBridge.scope; mode selects events (0)
 * or chunks (1), and any other mode takes the chunk path.
 */
public final class PayloadMapper implements FlowCollector {

    /**
     * emit reads no instance field but mode, so each of these can serve many collections, though
     * the chunk path still shares ZenbenexBridge.any across all of them.
     */
    public static final PayloadMapper eventMapper = new PayloadMapper(0);
    public static final PayloadMapper chunkMapper = new PayloadMapper(1);

    public final int mode; // 0 = eventMapper, 1 = chunkMapper

    public PayloadMapper(int mode) { this.mode = mode; }

    @Override
    public final Object emit(Object arg0, Continuation arg1) {
        try {
            if (mode == 0) {
                SessionEvent event = (SessionEvent) arg0;
                Map payload;
                if (event instanceof TimeValue tv) {
                    payload = MapsKt.mapOf(
                            new Pair("type", "event"),
                            new Pair("kind", "speechStarted"),
                            new Pair("atMs", tv.value));
                } else if (event instanceof RangeResult sr) {
                    payload = MapsKt.mapOf(
                            new Pair("type", "event"),
                            new Pair("kind", "speechEnded"),
                            new Pair("atMs", sr.startOffset),
                            new Pair("silenceMs", sr.endOffset));
                } else if (event instanceof BackendIndexed be) {
                    payload = MapsKt.mapOf(
                            new Pair("type", "event"),
                            new Pair("kind", "backendChanged"),
                            new Pair("fromChunk", be.index));
                } else if (event instanceof ResultWithSource ews) {
                    String reason;
                    // Reasons follow the declaration order of the source enum: ordinal 0 gives
                    // "silence", 5 gives "limit", and any ordinal from 6 up gives "error", so
                    // reordering that enum changes what is sent.
                    switch (ews.source.ordinal()) {
                        case 0: reason = "silence"; break;
                        case 1: reason = "background"; break;
                        case 2: reason = "hidden"; break;
                        case 3: reason = "interrupted"; break;
                        case 4: reason = "sourceEnd"; break;
                        case 5: reason = "limit"; break;
                        default: reason = "error"; break;
                    }
                    // A null payload still sends the "code" key, with value null.
                    ZenbenexError err = ews.payload;
                    payload = MapsKt.mapOf(
                            new Pair("type", "event"),
                            new Pair("kind", "ended"),
                            new Pair("reason", reason),
                            new Pair("code", err != null ? err.code : null));
                } else {
                    // Unrecognised event types are still sent, carrying only type and kind.
                    payload = MapsKt.mapOf(
                            new Pair("type", "event"),
                            new Pair("kind", "other"));
                }
                EventChannel.EventSink scope = ZenbenexBridge.scope;
                // With no sink attached the payload is dropped, not queued.
                if (scope != null) scope.success(payload);
                return Unit.INSTANCE;
            } else {
                EngineConfig cfg = (EngineConfig) arg0;
                SessionHolder2 dc = cfg.cache;
                int settled = dc.topK;
                AppendedList segs = dc.tokens;
                // Spans from the earlier of the last and the current settled index
                int from = Math.min(ZenbenexBridge.any, Math.min(settled, segs.size()));
                int to = segs.size();
                // For example, with any 5, settled 8 and 10 segments, from is 5 and fresh covers
                // indices 5 to 9; with settled 12 it is min(5, 10) = 5, and from never exceeds
                // segs.size().
                List fresh = segs.subList(from, to);
                // Stored only after from is computed, so this call still uses the previous value
                // and the next chunk starts no later than this settled index.
                ZenbenexBridge.any = settled;
                HashMap streamsOut = new HashMap();
                VocabularyWeights opts = cfg.options;
                HeadWeights w = opts.weights;

                // Heads the weights provide
                ArrayList enabled = new ArrayList();
                for (Object entry : Head.entries) {
                    if (w.hasHead((Head) entry)) {
                        enabled.add(entry);
                    }
                }
                ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(enabled, 10));
                int enabledCount = enabled.size();
                for (int i = 0; i < enabledCount; i++) {
                    names.add(((Head) enabled.get(i)).id);
                }
                int nameCount = names.size();
                for (int i = 0; i < nameCount; i++) {
                    String name = (String) names.get(i);
                    // Each id is looked up again by name; one that Head.find cannot resolve aborts
                    // the whole chunk with InvalidArgumentException, whose message lists every
                    // entry.
                    Head head = Head.find(name);
                    if (head == null) {
                        throw new InvalidArgumentException("head",
                                name + " is not a head (" + CollectionsKt.joinToString(Head.entries, ", ", "", "", -1, "...", IoFunctions.GET_SOURCE) + ")");
                    }
                    float[] data = w.getValues(head);
                    HeadStream holder;
                    // Heads with no values are left out of the "heads" map rather than sent empty.
                    if (data == null) {
                        holder = null;
                    } else {
                        int frames = w.rowCount(head);
                        holder = new HeadStream();
                        holder.a = head.frameMs;
                        holder.b = frames;
                        holder.c = head.classes;
                        holder.d = data;
                        SymbolTable vocabulary = opts.vocabulary;
                        if (head.labels.isEmpty()) {
                            kotlin.ranges.IntRange range = kotlin.ranges.RangesKt.until(0, head.classes);
                            ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                            kotlin.collections.IntIterator it = range.iterator();
                            while (it.hasNext()) {
                                labels.add(vocabulary.getSymbol(it.nextInt()));
                            }
                        }
                    }
                    if (holder != null) {
                        // Keyed by head id; frames comes from w.rowCount, classes and frameMs from
                        // the head, and data is the array returned by getValues.
                        streamsOut.put(name, MapsKt.mapOf(
                                new Pair("frames", holder.b),
                                new Pair("classes", holder.c),
                                new Pair("frameMs", holder.a),
                                new Pair("data", (float[]) holder.d)));
                    }
                }

                // The five arrays are parallel, one slot per fresh segment, so slot i of each
                // describes the same segment; first takes startTime, last takes duration and peak
                // takes endTime, each cast to int.
                int[] ids = new int[fresh.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = ((AudioSegment) fresh.get(i)).index;
                }
                int[] first = new int[fresh.size()];
                for (int i = 0; i < first.length; i++) {
                    first[i] = (int) ((AudioSegment) fresh.get(i)).startTime;
                }
                int[] last = new int[fresh.size()];
                for (int i = 0; i < last.length; i++) {
                    last[i] = (int) ((AudioSegment) fresh.get(i)).duration;
                }
                int[] peak = new int[fresh.size()];
                for (int i = 0; i < peak.length; i++) {
                    peak[i] = (int) ((AudioSegment) fresh.get(i)).endTime;
                }
                float[] conf = new float[fresh.size()];
                for (int i = 0; i < conf.length; i++) {
                    conf[i] = ((AudioSegment) fresh.get(i)).confidence;
                }

                // count is the full segment count, not fresh.size(); since fresh spans from to the
                // end, count minus from equals the length of each array.
                Map chunk = MapsKt.mapOf(
                        new Pair("type", "chunk"),
                        new Pair("index", cfg.kind),
                        new Pair("firstFrame", cfg.flags),
                        new Pair("endMs", cfg.createdAt),
                        new Pair("settled", settled),
                        new Pair("isFinal", dc.enabled),
                        new Pair("from", from),
                        new Pair("count", segs.size()),
                        new Pair("ids", ids),
                        new Pair("first", first),
                        new Pair("last", last),
                        new Pair("peak", peak),
                        new Pair("conf", conf),
                        new Pair("heads", streamsOut),
                        new Pair("backend", cfg.backend.name + " ("
                                + cfg.backend.backend + ", " + cfg.backend.tier + ")"));
                EventChannel.EventSink scope = ZenbenexBridge.scope;
                if (scope != null) scope.success(chunk);
                return Unit.INSTANCE;
            }
        } catch (Throwable e) {
            // sneakyThrow never returns normally, so this throw is never reached; it only lets the
            // method end without a return value.
            throw sneakyThrow(e);
        }
    }

    /** One head's frames as sent in a chunk event: frame length (a), frames (b), classes (c), values (d). */
    static final class HeadStream {
        int a;
        int b;
        int c;
        Object d;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        // T is inferred as RuntimeException at the call and the cast is erased at runtime, so
        // checked exceptions pass through unchanged without a throws clause.
        throw (T) e;
    }
}
