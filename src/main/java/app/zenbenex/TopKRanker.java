/*
 * Turns per-head model outputs into a ValueHolder holding frames, decoded tokens, words, top-k
 * rankings and sigmoid probabilities. Top-k runs for each head in topKByHead that the weights
 * contain, and the BOUNDARY and CONF values become element-wise sigmoids. Head A is then decoded
 * greedily: runs of equal per-frame top ids collapse into one token unless blank, each token is
 * scored from its peak frame and mean confidence, and tokens are grouped into words split at id 1.
 * Without values for A, only the rankings and probabilities are filled.
 */
package app.zenbenex;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import app.tensor.TensorOps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class TopKRanker {
    /**
     * Only head A is ranked, with k = 2.
     */
    public static final Map topKByHead;

    static {
        Head head = Head.A;
        Integer k = 2;
        topKByHead = MapsKt.mapOf(new Pair(head, k));
    }

    /**
     * offset is added to every frame index and to each token's start and end.
     */
    public static ValueHolder rank(HeadWeights weights, SymbolTable symbols, int offset) {
        int frameCount = weights.valuesPerHead;
        Map topK = TopKRanker.topKByHead;
        Intrinsics.checkNotNullParameter(topK, "topK");
        LinkedHashMap present = new LinkedHashMap<>();
        // Heads missing from the weights are skipped rather than rejected.
        for (Map.Entry entry : (Set<Map.Entry>) topK.entrySet()) {
            if (weights.hasHead((Head) entry.getKey())) {
                present.put(entry.getKey(), entry.getValue());
            }
        }
        int capacity = MapsKt.mapCapacity(present.size());
        Map ranked = new LinkedHashMap<>(capacity);
        for (Map.Entry entry : (Set<Map.Entry>) present.entrySet()) {
            Object key = entry.getKey();
            Head head = (Head) entry.getKey();
            int k = ((Number) entry.getValue()).intValue();
            Intrinsics.checkNotNullParameter(head, "head");
            int numClasses = head.classes;
            String name = head.id;
            if (head.kind == OutputKind.LOGIT) {
                String message = (name + " is a single logit: it has no ranking").toString();
                throw new IllegalArgumentException(message);
            }
            // A single-logit head, or a k outside 1..classes, rejects the whole call; for example,
            // k = 2 needs at least 2 classes.
            if (1 > k || k > numClasses) {
                String message = ("k " + k + " is not 1.." + numClasses + " for " + name).toString();
                throw new IllegalArgumentException(message);
            }
            float[] values = weights.getValues(head);
            if (values == null) {
                String message = name + " is absent";
                throw new NoSuchElementException(message);
            }
            int frames = weights.rowCount(head);
            // (id, probability, score) triples per frame and rank
            float[] triples = TensorOps.topK(values, frames, numClasses, k);
            // Each frame yields k triples, so 10 frames with k = 2 give 20 entries, read at stride
            // 3: the id at offset 0, the probability at 1 and the score at 2.
            int count = frames * k;
            int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = (int) triples[i * 3];
            }
            float[] probs = new float[count];
            for (int i = 0; i < count; i++) {
                probs[i] = triples[i * 3 + 1];
            }
            float[] scores = new float[count];
            for (int i = 0; i < count; i++) {
                scores[i] = triples[i * 3 + 2];
            }
            ranked.put(key, new TopKResult(ids, probs, scores));
        }
        Iterable extraHeads = CollectionsKt.listOf(new Head[]{Head.BOUNDARY, Head.CONF});
        ArrayList probabilities = new ArrayList<>();
        Iterator iterator = extraHeads.iterator();
        while (iterator.hasNext()) {
            Head head = (Head) iterator.next();
            // Heads without values are left out of the probability map.
            float[] values = head == null ? null : weights.getValues(head);
            if (values != null) {
                int length = values.length;
                float[] sigmoids = new float[length];
                for (int i = 0; i < length; i++) {
                    sigmoids[i] = (float) sigmoid(values[i]);
                }
                probabilities.add(new Pair(head, sigmoids));
            }
        }
        Map probabilitiesByHead = MapsKt.toMap(probabilities);
        Head main = Head.A;
        float[] mainValues = weights.getValues(main);
        // Without values for A, the frame, token and word lists are all empty.
        if (mainValues == null) {
            EmptyList empty = EmptyList.INSTANCE;
            return new ValueHolder(empty, empty, empty, ranked, probabilitiesByHead);
        }
        int numClasses = main.classes;
        float[] confidence = weights.getValues(Head.CONF);
        // Precomputed features are used when present; otherwise they are summarized from A's
        // values as frameCount frames of numClasses entries each.
        float[] features = weights.values;
        if (features == null) {
            features = TensorOps.summarizeFrames(mainValues, frameCount, numClasses);
        }
        // five feature values per frame
        ArrayList frameList = new ArrayList<>(frameCount);
        for (int i = 0; i < frameCount; i++) {
            // Slots 0 to 3 hold the top id, the runner-up id, the top log-prob and the blank
            // log-prob; slot 4 is not read. For example, frame 3 reads slots 15 to 18.
            int base = i * 5;
            int top = (int) features[base];
            float topLogProb = features[base + 2];
            int runnerUp = (int) features[base + 1];
            float blkLogProb = features[base + 3];
            frameList.add(new CtcFrame(topLogProb, blkLogProb, offset + i, top, runnerUp));
        }
        // collapse runs of equal top tokens, skipping blanks
        ArrayList tokens = new ArrayList<>();
        int next;
        // end grows while the next frame has the same top id, and next then starts the following
        // run. For example, tops [0,5,5,0,7] with blank 0 give token 5 over frames 1 to 2 and
        // token 7 at frame 4.
        for (int start = 0; start < frameList.size(); start = next) {
            int top = ((CtcFrame) frameList.get(start)).top;
            int end = start;
            while (true) {
                next = end + 1;
                if (next >= frameList.size() || ((CtcFrame) frameList.get(next)).top != top) {
                    break;
                }
                end = next;
            }
            if (top != symbols.blankId) {
                int best;
                // best is the frame in the run with the highest top log-prob; on ties the earliest
                // frame wins.
                if (start <= end) {
                    int j = start;
                    best = j;
                    while (true) {
                        if (((CtcFrame) frameList.get(j)).topLogProb > ((CtcFrame) frameList.get(best)).topLogProb) {
                            best = j;
                        }
                        if (j == end) {
                            break;
                        }
                        j++;
                    }
                } else {
                    best = start;
                }
                Float avgConfidence;
                if (confidence != null) {
                    // Confidence holds two values per frame, so frames 1 to 2 map to indices 2 to
                    // 5. Indices past the array are skipped, and if none is in range the average
                    // is null.
                    int from = start * 2;
                    int to = end * 2 + 1;
                    double sum = 0.0;
                    int n;
                    if (from <= to) {
                        n = 0;
                        while (true) {
                            if (from < confidence.length) {
                                sum = sigmoid(confidence[from]) + sum;
                                n++;
                            }
                            if (from == to) {
                                break;
                            }
                            from++;
                        }
                    } else {
                        n = 0;
                    }
                    avgConfidence = n > 0 ? Float.valueOf((float) (sum / n)) : null;
                } else {
                    avgConfidence = null;
                }
                CtcFrame peak = (CtcFrame) frameList.get(best);
                // The score is the sigmoid of the peak's top-minus-blank margin, combined with the
                // mean confidence by geometric mean when one exists. For example, margin 0 gives
                // 0.5, and with confidence 0.8 the score becomes sqrt(0.4), about 0.632.
                float margin = peak.topLogProb - peak.blkLogProb;
                double score = sigmoid(margin);
                if (avgConfidence != null) {
                    score = Math.sqrt(avgConfidence.floatValue() * score);
                }
                String symbol = symbols.getSymbol(top);
                float topLogProb = ((CtcFrame) frameList.get(best)).topLogProb;
                int runnerUp = ((CtcFrame) frameList.get(best)).runnerUp;
                tokens.add(new DecodedToken(top, symbol, offset + start, offset + end, topLogProb, margin, runnerUp, avgConfidence, (float) score));
            }
        }
        // token 1 separates words
        ArrayList words = new ArrayList<>();
        ArrayList current = new ArrayList<>();
        int size = tokens.size();
        int i = 0;
        while (i < size) {
            Object item = tokens.get(i);
            i++;
            DecodedToken token = (DecodedToken) item;
            // Separators are dropped, empty words are skipped, and each word's index is its
            // position. For example, ids [4,1,1,6,7] give word 0 = [4] and word 1 = [6,7].
            if (token.tokenId == 1) {
                if (!current.isEmpty()) {
                    int index = words.size();
                    words.add(new DecodedWord(index, current));
                }
                current = new ArrayList<>();
                continue;
            }
            current.add(token);
        }
        if (!current.isEmpty()) {
            int index = words.size();
            words.add(new DecodedWord(index, current));
        }
        return new ValueHolder(frameList, tokens, words, ranked, probabilitiesByHead);
    }

    /**
     * Logistic function 1/(1+e^-x); for example, 0 gives 0.5 and 2 gives about 0.881.
     */
    public static double sigmoid(double param1Double) {
        return 1.0D / (Math.exp(-param1Double) + 1.0D);
    }
}
