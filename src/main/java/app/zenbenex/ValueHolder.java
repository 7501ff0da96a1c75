package app.zenbenex;

import java.util.List;
import java.util.Map;

/** What TopKRanker decodes from a chunk: frames, tokens (value), words, top-k per head, probabilities. */
public final class ValueHolder {
    public final List frames;
    public final List value;
    public final List words;
    public final Map topK;
    public final Map probabilities;

    public ValueHolder(List frames, List value, List words, Map topK, Map probabilities) {
        this.frames = frames;
        this.value = value;
        this.words = words;
        this.topK = topK;
        this.probabilities = probabilities;
    }
}
