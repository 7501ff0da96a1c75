/*
 * A FlowCollector whose emit behaviour depends on mode. Mode 0 applies each BackendConfig to an
 * idle Session: it rewinds or extends the segment planner, records per-row labels and confidences,
 * replays window history, picks the accelerator backend, sends an EngineConfig to the input
 * channel followed by any events to the output channel, and bumps the session counter. Mode 1
 * calls into its target and passes on a suspension. Mode 2 forwards each value to a Consumer. Any
 * other mode keeps the value and aborts the flow.
 */
package app.zenbenex;

import util.Helpers;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SessionStep implements kotlinx.coroutines.flow.FlowCollector {
    /**
     * Selects the emit branch; target must match it: a Session for 0, c1.a0_2 for 1, a Consumer
     * for 2, and an ObjectRef otherwise.
     */
    public final int mode;
    public final Object target;

    public SessionStep(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object emit(Object value, kotlin.coroutines.Continuation continuation) {
        boolean enabled;
        switch (this.mode) {
            case 0:
                BackendConfig backendConfig = (BackendConfig) value;
                Session session = (Session) this.target;
                // Configuration is applied only while stage is negative; the counter below is
                // incremented either way.
                boolean idle = session.stage < 0;
                if (idle) {
                    SegmentPlanner segmentPlanner = session.buffer;
                    HeadWeights valueWeights = backendConfig.fallback;
                    int maxLength = backendConfig.maxLength;
                    int threads = backendConfig.threads;
                    ZenbenexBackend acceleratorFor;
                    segmentPlanner.getClass();
                    ArrayList spans = segmentPlanner.spans;
                    if (spans.isEmpty()) {
                        // The first config on an empty planner sets baseIndex to its thread count.
                        segmentPlanner.baseIndex = threads;
                    }
                    // A chunk index inside the known spans rewinds the planner to that span.
                    boolean rewound = maxLength < spans.size();
                    // Example: spans [0, 10, 25] with maxLength 1 gives pointCount 10, keeps 10
                    // points, caps sampleCount at 20, trims spans to [0], and clears segments and
                    // the cursor.
                    if (rewound) {
                        Object spanStart = spans.get(maxLength);
                        Intrinsics.checkNotNullExpressionValue(spanStart, "get(...)");
                        int pointCount = ((Number) spanStart).intValue();
                        List kept = segmentPlanner.points.subList(0, pointCount);
                        segmentPlanner.points = new ArrayList(kept);
                        segmentPlanner.sampleCount = Math.min(segmentPlanner.sampleCount, pointCount * 2);
                        while (spans.size() > maxLength) {
                            spans.remove(spans.size() - 1);
                        }
                        segmentPlanner.segments = new ArrayList();
                        segmentPlanner.cursor = 0;
                    }
                    // Records where this chunk's points begin; after the rewind above, spans
                    // becomes [0, 10].
                    spans.add(Integer.valueOf(segmentPlanner.points.size()));
                    float[] scores = valueWeights.getValues(Head.A);
                    if (scores != null) {
                        Head head = Head.A;
                        // Scores are row-major, with one run of stride (Head.A classes) per row.
                        int stride = head.classes;
                        float[] presetLabels = valueWeights.values;
                        int rows = valueWeights.valuesPerHead;
                        for (int row = 0; row < rows; row++) {
                            int best = 0;
                            int second = 1;
                            if (presetLabels != null) {
                                // Preset labels use five slots per row; the first two hold the
                                // best and runner-up labels.
                                best = (int) presetLabels[row * 5];
                                second = (int) presetLabels[(row * 5) + 1];
                            } else {
                                // Best and runner-up label of this row.
                                for (int label = 1; label < stride; label++) {
                                    if (scores[(row * stride) + label] > scores[(row * stride) + best]) {
                                        best = label;
                                    }
                                }
                                // The runner-up starts at a label other than best. With scores
                                // [0.1, 0.7, 0.2], best is 1, second starts at 0, then becomes 2,
                                // and the margin is 0.5.
                                if (best != 0) {
                                    second = 0;
                                }
                                for (int label = 0; label < stride; label++) {
                                    if (label != best && scores[(row * stride) + label] > scores[(row * stride) + second]) {
                                        second = label;
                                    }
                                }
                            }
                            EmptyList empty = EmptyList.INSTANCE;
                            ArrayList points = segmentPlanner.points;
                            points.size();
                            float score = scores[(row * stride) + best];
                            // Each row adds a point holding its best label, that label's score,
                            // and the margin over the runner-up.
                            points.add(new LayoutMetrics(best, score, score - scores[(row * stride) + second], empty, empty));
                        }
                        float[] confidences = valueWeights.getValues(Head.CONF);
                        if (confidences == null) {
                            // Without a confidence head, smoothing is switched off and the weight
                            // buffer is left alone.
                            segmentPlanner.useSmoothing = false;
                        } else {
                            int sampleCount = segmentPlanner.sampleCount;
                            int required = confidences.length + sampleCount;
                            float[] weights = segmentPlanner.weights;
                            // The buffer grows to the larger of double its size or the exact need;
                            // length 8, 6 samples and 5 new values give 16.
                            if (required > weights.length) {
                                float[] grown = Arrays.copyOf(weights, Math.max(weights.length * 2, sampleCount + confidences.length));
                                Intrinsics.checkNotNullExpressionValue(grown, "copyOf(...)");
                                segmentPlanner.weights = grown;
                            }
                            // New confidences are appended right after the existing samples, and
                            // sampleCount advances past them.
                            ArraysKt.copyInto(confidences, segmentPlanner.weights, segmentPlanner.sampleCount, 0, confidences.length);
                            segmentPlanner.sampleCount += confidences.length;
                        }
                    }
                    // On a rewind, up to threads history flags are kept; the history is cleared
                    // and reset, then those flags are fed back through update.
                    if (rewound) {
                        int historySize = ((ArrayList) session.window.history).size();
                        int count = Math.min(threads, historySize);
                        boolean[] flags = new boolean[count];
                        for (int index = 0; index < count; index++) {
                            Object flag = ((ArrayList) session.window.history).get(index);
                            Intrinsics.checkNotNullExpressionValue(flag, "get(...)");
                            flags[index] = ((Boolean) flag).booleanValue();
                        }
                        ((ArrayList) session.window.history).clear();
                        session.window.position = -1;
                        session.window.pending = false;
                        session.window.update(flags, null);
                    }
                    ArrayList events = new ArrayList();
                    ZenbenexBackend cpu = ZenbenexBackend.CPU;
                    acceleratorFor = Helpers.acceleratorFor(backendConfig.backend, session.recognizer.config.soc);
                    ZenbenexBackend zenbenexBackend = session.backend;
                    // A BackendIndexed event is queued on a rewind, or when the accelerator kind
                    // differs from the previous non-null backend; the first config without a
                    // rewind queues none.
                    if (rewound || (zenbenexBackend != null && zenbenexBackend.backend != acceleratorFor.backend)) {
                        events.add(new BackendIndexed(acceleratorFor, maxLength));
                    }
                    session.backend = acceleratorFor;
                    session.window.update(ArgmaxMasks.maskByLabel(backendConfig.fallback, session.config.symbols), events);
                    session.options.getClass();
                    enabled = backendConfig.enabled;
                    // enabled can only set active to true here; a false value never clears it.
                    if (enabled) {
                        session.active = true;
                    }
                    SessionHolder2 segments = segmentPlanner.buildSegments(enabled);
                    // Example: 100 values per head and 4 threads give a budget of (100 + 4) * 40 =
                    // 4160.
                    long budget = (backendConfig.fallback.valuesPerHead + threads) * 40L;
                    HeadWeights tokenizer = backendConfig.tokenizer;
                    SymbolTable symbols = session.config;
                    session.options.getClass();
                    EngineConfig engineConfig = new EngineConfig(maxLength, budget, threads, acceleratorFor, new VocabularyWeights(tokenizer, symbols), segments);
                    // ownerThread marks the thread blocked in the send, and finally clears it even
                    // if the send throws.
                    session.ownerThread = Thread.currentThread();
                    try {
                        // The engine config is queued before any events, so consumers of the
                        // output channel see events only after the matching config has been
                        // enqueued.
                        kotlinx.coroutines.channels.ChannelsKt.trySendBlocking(session.inputChannel, engineConfig);
                    } finally {
                        session.ownerThread = null;
                    }
                    for (Object event : events) {
                        SessionEvent sessionEvent = (SessionEvent) event;
                        kotlinx.coroutines.channels.ChannelsKt.trySendBlocking(session.outputChannel, sessionEvent);
                    }
                }
                // Runs after every mode-0 emission, whether or not the session was idle.
                kotlinx.coroutines.flow.MutableStateFlow counter = ((Session) this.target).counter;
                int next = ((Number) counter.getValue()).intValue() + 1;
                counter.setValue(new Integer(next));
                return Unit.INSTANCE;
            case 1:
                Object result = Unit.INSTANCE;
                c1.a0_2 owner = (c1.a0_2) this.target;
                // f runs only when owner.h.o() is not a c1.k0_2; COROUTINE_SUSPENDED is passed
                // back so the collector suspends, and anything else yields Unit.
                if (!(owner.h.o() instanceof c1.k0_2)) {
                    Object outcome = c1.a0_2.f(owner, true, continuation);
                    if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        result = outcome;
                    }
                }
                return result;
            case 2:
                ((androidx.core.util.Consumer) this.target).accept(value);
                return Unit.INSTANCE;
            default:
                ((kotlin.jvm.internal.Ref.ObjectRef) this.target).element = value;
                throw new kotlinx.coroutines.flow.internal.AbortFlowException(this);
        }
    }
}
