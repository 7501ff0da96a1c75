/*
 * Tallies downloaded bytes into one running total and into a per-key counter keyed by the
 * response's message, and offers a sorted copy of the per-key counts. addBytes updates the total
 * and the per-key counter in two separate atomic steps, so a concurrent snapshot can see one
 * change without the other.
 */
package app.zenbenex;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts received bytes, in total and per response key.
 */
public final class ByteCounter {
    public volatile boolean closed;
    public volatile int activeCount;
    public final AtomicLong totalBytes = new AtomicLong();
    public final ConcurrentHashMap bytesByUrl = new ConcurrentHashMap();
    public volatile long lastUpdate;
    /** Set when the file came in ranged parts. */
    public volatile boolean ranged;

    /**
     * The per-key counter is made on first use by CounterFactory kind 1, which yields a zeroed
     * AtomicLong; computeIfAbsent makes concurrent first calls for one key share a single counter.
     */
    public final void addBytes(HttpResponse response, int i) {
        totalBytes.addAndGet(i);
        ((AtomicLong) bytesByUrl.computeIfAbsent(response.message, new CounterFactory(1))).addAndGet(i);
    }

    /**
     * Each counter is read on its own, so the copy is not one atomic view of the whole map.
     * mapCapacity sizes the interim map for the entry count, floored at 16, and the TreeMap orders
     * the keys naturally.
     */
    public final TreeMap snapshot() {
        Set entries = bytesByUrl.entrySet();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
        Iterable iterable = (Iterable) entries;
        int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            linkedHashMap.put(entry.getKey(), Long.valueOf(((AtomicLong) entry.getValue()).get()));
        }
        return new TreeMap(linkedHashMap);
    }
}
