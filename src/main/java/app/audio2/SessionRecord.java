package app.audio2;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SessionRecord {
    public String lastError;
    public int sessions;
    public long updatedAt;
    public int attempts;
    public String state;
    public String pendingState;
    public final Set<String> tags;
    public final String id;
    public int priority;
    public long startedAt;
    public final Map scores;
    public String label;
    public boolean finished;
    public boolean dirty;
    public int retries;

    /**
     * defaultsMask bits override the passed values. Bit 2 forces sessions to 0 and bit 0x4000
     * forces priority to 0. For example, a mask of 0x4002 zeroes both.
     */
    public SessionRecord(int sessionCount, int priorityValue, int defaultsMask, final String id) {
        Pair[] pairs = new Pair[0];
        // scores and tags start empty and stay sorted because they are a TreeMap and a TreeSet.
        Map initialScores = new TreeMap<>();
        MapsKt.putAll(initialScores, pairs);
        String[] initialTags = new String[0];
        Set<String> initialTagSet = (new TreeSet<>());
        ArraysKt.toCollection(initialTags, initialTagSet);
        final int sessions = (defaultsMask & 2) != 0 ? 0 : sessionCount;
        final int priority = (defaultsMask & 0x4000) != 0 ? 0 : priorityValue;
        this.id = id;
        this.sessions = sessions;
        this.state = "active";
        this.dirty = false;
        this.scores = initialScores;
        this.tags = initialTagSet;
        this.lastError = null;
        this.retries = 0;
        this.label = null;
        this.updatedAt = 0L;
        this.pendingState = null;
        this.attempts = 0;
        this.startedAt = 0L;
        this.finished = false;
        this.priority = priority;
    }

    /**
     * A record is live when state is "active". Otherwise it is live only when pendingState is
     * "pending", so a null state counts as live only while pending.
     */
    public final boolean isLive() {
        if (!Intrinsics.areEqual(this.state, "active")) {
            return Intrinsics.areEqual(this.pendingState, "pending");
        }
        return true;
    }
}
