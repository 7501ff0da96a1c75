package app.zenbenex;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Output heads of the recognition model, in the order the core hands them back. Heads of 40 ms
 * frames carry one row per frame, the others two.
 */
public enum Head {
    LOG_PROBS("log_probs", 40, 38, OutputKind.LOG_PROBS),
    INTER1_LOG_PROBS("inter1_log_probs", 40, 38, OutputKind.LOG_PROBS),
    BOUNDARY("boundary", 20, 1, OutputKind.LOGIT),
    CONF("conf", 20, 1, OutputKind.LOGIT);

    /** The head the tokens are decoded from. */
    public static final Head A = LOG_PROBS;

    public static final List<Head> entries = List.of(values());

    /** Heads compared in the accelerator's golden check. */
    public static final Set<Head> BASE = Collections.unmodifiableSet(EnumSet.of(LOG_PROBS, INTER1_LOG_PROBS));

    /** Heads every stream is asked for besides the requested ones. */
    public static final Set<Head> DEFAULT_HEADS = Collections.unmodifiableSet(EnumSet.of(LOG_PROBS, CONF));

    public final String id;
    public final int frameMs;
    public final int classes;
    public final OutputKind kind;
    /** Class labels of a head that does not rank the vocabulary; empty for vocabulary heads. */
    public final List<String> labels;

    Head(String id, int frameMs, int classes, OutputKind kind) {
        this.id = id;
        this.frameMs = frameMs;
        this.classes = classes;
        this.kind = kind;
        this.labels = kind == OutputKind.LOGIT ? List.of(id) : List.of();
    }

    /** The head named id, or null. */
    public static Head find(String id) {
        for (Head head : values()) {
            if (head.id.equals(id)) {
                return head;
            }
        }
        return null;
    }
}
