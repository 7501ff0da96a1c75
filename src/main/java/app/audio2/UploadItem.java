/*
 * Mutable record of one upload's progress: a sequence number, a state string, attempt counters,
 * retry times and errors for the upload and for its takes, plus a sorted map of URLs and a sorted
 * set of uploaded entries. The constructor fills in starting values, and isLive decides whether
 * the record still counts from state and takes.
 */
package app.audio2;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UploadItem {
    public String failCode;
    public int seq;
    public long nextAttempt;
    public int takesAttempts;
    public String state;
    public String takes;
    public final Set<String> uploaded;
    public final String id;
    public int consent;
    public long takesNextAttempt;
    public final Map urls;
    public String lastError;
    public boolean takesRefused;
    public boolean started;
    public int attempts;

    /**
     * In defaultsMask, the bit with value 2 zeroes seq and the bit 0x4000 zeroes consent, ignoring
     * the passed values. Example: mask 0x4002 gives seq 0 and consent 0.
     */
    public UploadItem(int sessionCount, int priorityValue, int defaultsMask, final String id) {
        Pair[] pairs = new Pair[0];
        // urls starts as an empty TreeMap, so its keys iterate in sorted order.
        Map initialScores = new TreeMap<>();
        MapsKt.putAll(initialScores, pairs);
        String[] initialTags = new String[0];
        // uploaded is an empty TreeSet, so entries stay sorted and each one appears once.
        Set<String> initialTagSet = (new TreeSet<>());
        ArraysKt.toCollection(initialTags, initialTagSet);
        final int sessions = (defaultsMask & 2) != 0 ? 0 : sessionCount;
        final int priority = (defaultsMask & 0x4000) != 0 ? 0 : priorityValue;
        this.id = id;
        this.seq = sessions;
        // Every record starts active, not started, with no attempts, errors or takes state.
        this.state = "active";
        this.started = false;
        this.urls = initialScores;
        this.uploaded = initialTagSet;
        this.failCode = null;
        this.attempts = 0;
        this.lastError = null;
        this.nextAttempt = 0L;
        this.takes = null;
        this.takesAttempts = 0;
        this.takesNextAttempt = 0L;
        this.takesRefused = false;
        this.consent = priority;
    }

    /**
     * A record is live when state is "active". Otherwise it is live only when takes is
     * "pending", so a null state counts as live only while pending.
     */
    public final boolean isLive() {
        if (!Intrinsics.areEqual(this.state, "active")) {
            return Intrinsics.areEqual(this.takes, "pending");
        }
        return true;
    }
}
