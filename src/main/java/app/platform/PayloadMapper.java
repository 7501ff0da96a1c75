package app.platform;

import app.zenbenex.AppendedList;
import app.zenbenex.BackendIndexed;
import app.zenbenex.EngineConfig;
import app.zenbenex.Head;
import app.zenbenex.HeadNames;
import app.zenbenex.HeadWeights;
import app.zenbenex.InvalidOptionException;
import app.zenbenex.ModelError;
import app.zenbenex.RangeResult;
import app.zenbenex.ResultWithSource;
import app.zenbenex.SegmentResult;
import app.zenbenex.SegmentSpan;
import app.zenbenex.StreamEvent;
import app.zenbenex.SymbolTable;
import app.zenbenex.TimeValue;
import app.zenbenex.VocabularyWeights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps stream data to a map payload and sends it to ZenbenexBridge.scope; mode selects events (0)
 * or chunks (1), and any other mode takes the chunk path.
 */
public final class PayloadMapper implements vd.i_2 {

    public static final PayloadMapper eventMapper = new PayloadMapper(0);
    public static final PayloadMapper chunkMapper = new PayloadMapper(1);

    public final int mode; // 0 = eventMapper, 1 = chunkMapper

    public PayloadMapper(int mode) { this.mode = mode; }

    @Override
    public final Object c(Object arg0, vc.c_2 arg1) {
        // Every throwable, including checked ones such as a failed cast, leaves this method
        // unchanged through sneakyThrow.
        try {
            if (mode == 0) {
                StreamEvent event = (StreamEvent) arg0;
                Map payload;
                if (event instanceof TimeValue tv) {
                    payload = sc.w_2.K(
                            new rc.f_2("type", "event"),
                            new rc.f_2("kind", "speechStarted"),
                            new rc.f_2("atMs", tv.value));
                } else if (event instanceof RangeResult sr) {
                    payload = sc.w_2.K(
                            new rc.f_2("type", "event"),
                            new rc.f_2("kind", "speechEnded"),
                            new rc.f_2("atMs", sr.startOffset),
                            new rc.f_2("silenceMs", sr.endOffset));
                } else if (event instanceof BackendIndexed be) {
                    payload = sc.w_2.K(
                            new rc.f_2("type", "event"),
                            new rc.f_2("kind", "backendChanged"),
                            new rc.f_2("fromChunk", be.index));
                } else if (event instanceof ResultWithSource ews) {
                    String reason;
                    // Reasons follow the source's ordinal order, so reordering those constants
                    // changes the reason sent; ordinal 6 and above all report "error".
                    switch (ews.source.ordinal()) {
                        case 0: reason = "silence"; break;
                        case 1: reason = "background"; break;
                        case 2: reason = "hidden"; break;
                        case 3: reason = "interrupted"; break;
                        case 4: reason = "sourceEnd"; break;
                        case 5: reason = "limit"; break;
                        default: reason = "error"; break;
                    }
                    ModelError err = ews.payload;
                    payload = sc.w_2.K(
                            new rc.f_2("type", "event"),
                            new rc.f_2("kind", "ended"),
                            new rc.f_2("reason", reason),
                            new rc.f_2("code", err != null ? err.code : null));
                } else {
                    payload = sc.w_2.K(
                            new rc.f_2("type", "event"),
                            new rc.f_2("kind", "other"));
                }
                // Read once into a local so a concurrent reset cannot cause a null call; with no
                // scope the payload is dropped and the call still succeeds.
                fc.h_2 scope = ZenbenexBridge.scope;
                if (scope != null) scope.a(payload);
                return rc.u_2.a;
            } else {
                EngineConfig cfg = (EngineConfig) arg0;
                SegmentResult dc = cfg.cache;
                int settled = dc.settled;
                AppendedList segs = dc.segments;
                // Spans from the earlier of the last and the current settled index
                int from = Math.min(ZenbenexBridge.any, Math.min(settled, segs.size()));
                int to = segs.size();
                // Example: previous settled 3, settled now 5 and 7 segments gives from 3,
                // resending spans 3 to 6; clamping to the size keeps from inside the list.
                sc.c_2 fresh = new sc.c_2(segs, from, to);
                // Static state shared by every call, so the next chunk starts no later than this
                // settled index.
                ZenbenexBridge.any = settled;
                HashMap streamsOut = new HashMap();
                VocabularyWeights opts = cfg.options;
                HeadWeights w = opts.weights;

                // Heads the weights provide
                ArrayList enabled = new ArrayList();
                // Names follow the order of Head.entries.
                for (Object entry : Head.entries) {
                    if (w.has((Head) entry)) {
                        enabled.add(entry);
                    }
                }
                ArrayList names = new ArrayList(sc.k.L(enabled, 10));
                int enabledCount = enabled.size();
                for (int i = 0; i < enabledCount; i++) {
                    names.add(((Head) enabled.get(i)).key);
                }
                int nameCount = names.size();
                for (int i = 0; i < nameCount; i++) {
                    String name = (String) names.get(i);
                    // Each name came from an enabled head's key, so a failed lookup means a key
                    // does not resolve back to its head; the message lists all heads.
                    Head head = HeadNames.find(name);
                    if (head == null) {
                        throw new InvalidOptionException("head",
                                name + " is not a head (" + sc.j_2.Y(Head.entries, null, null, null, app.zenbenex.h_2.B, 31) + ")");
                    }
                    float[] data = w.data(head);
                    androidx.datastore.preferences.protobuf.k holder;
                    // A head without data is left out of "heads" rather than sent empty.
                    if (data == null) {
                        holder = null;
                    } else {
                        int frames = w.frameCount(head);
                        holder = new androidx.datastore.preferences.protobuf.k(0);
                        holder.a = head.frameMs;
                        holder.b = frames;
                        holder.c = head.classCount;
                        holder.d = data;
                        SymbolTable vocabulary = opts.vocabulary;
                        if (head.labels.isEmpty()) {
                            md.a_2 range = a.a_2.X(0, head.classCount);
                            ArrayList labels = new ArrayList(sc.k.L(range, 10));
                            Iterator it = range.iterator();
                            while (((md.b_2) it).v) {
                                labels.add(vocabulary.symbol(((sc.u_2) it).nextInt()));
                            }
                        }
                    }
                    if (holder != null) {
                        streamsOut.put(name, sc.w_2.K(
                                new rc.f_2("frames", holder.b),
                                new rc.f_2("classes", holder.c),
                                new rc.f_2("frameMs", holder.a),
                                new rc.f_2("data", (float[]) holder.d)));
                    }
                }

                // The five arrays are parallel: index i in each describes the same span, from
                // index from onward.
                int[] ids = new int[fresh.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = ((SegmentSpan) fresh.get(i)).id;
                }
                // First, last and peak are narrowed to int here.
                int[] first = new int[fresh.size()];
                for (int i = 0; i < first.length; i++) {
                    first[i] = (int) ((SegmentSpan) fresh.get(i)).first;
                }
                int[] last = new int[fresh.size()];
                for (int i = 0; i < last.length; i++) {
                    last[i] = (int) ((SegmentSpan) fresh.get(i)).last;
                }
                int[] peak = new int[fresh.size()];
                for (int i = 0; i < peak.length; i++) {
                    peak[i] = (int) ((SegmentSpan) fresh.get(i)).peak;
                }
                float[] conf = new float[fresh.size()];
                for (int i = 0; i < conf.length; i++) {
                    conf[i] = ((SegmentSpan) fresh.get(i)).confidence;
                }

                // "count" is the total segment count, so the arrays hold count minus from entries.
                Map chunk = sc.w_2.K(
                        new rc.f_2("type", "chunk"),
                        new rc.f_2("index", cfg.kind),
                        new rc.f_2("firstFrame", cfg.flags),
                        new rc.f_2("endMs", cfg.createdAt),
                        new rc.f_2("settled", settled),
                        new rc.f_2("isFinal", dc.isFinal),
                        new rc.f_2("from", from),
                        new rc.f_2("count", segs.size()),
                        new rc.f_2("ids", ids),
                        new rc.f_2("first", first),
                        new rc.f_2("last", last),
                        new rc.f_2("peak", peak),
                        new rc.f_2("conf", conf),
                        new rc.f_2("heads", streamsOut),
                        new rc.f_2("backend", cfg.backend.label + " ("
                                + cfg.backend.type + ", " + cfg.backend.tier + ")"));
                fc.h_2 scope = ZenbenexBridge.scope;
                if (scope != null) scope.a(chunk);
                return rc.u_2.a;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
