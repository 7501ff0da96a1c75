/*
 * Holds per-head float arrays for a fixed frame count plus a shared values array. At construction
 * it checks that each head's array has rowCount(head) * head.classes entries. restrictTo narrows
 * the set of heads while reusing the same arrays.
 */
package app.zenbenex;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class HeadWeights {
    public final HashMap weights;
    public final int valuesPerHead;
    public final float[] values;

    public HeadWeights(int i, Map<Head, float[]> map, float[] fArr) {
        this.valuesPerHead = i;
        this.values = fArr;
        // The map is copied shallowly: later changes to the caller's map do not reach weights, but
        // the float arrays are shared.
        HashMap<Head, float[]> hashMap = new HashMap<>(map);
        this.weights = hashMap;
        if (i < 0) {
            throw new IllegalArgumentException(("n40 " + i));
        }
        for (Head head : map.keySet()) {
            int length = ((float[]) map.get(head)).length;
            int n = rowCount(head);
            int n2 = head.classes;
            if (length != n * n2) {
                throw new IllegalArgumentException((head.id + " has " + ((float[]) hashMap.get(head)).length + " values, [" + rowCount(head) + ", " + n2 + "] expected").toString());
            }
        }
    }

    public final int rowCount(Head seg) {
        Intrinsics.checkNotNullParameter(seg, "head");
        // Heads at 40 ms take one row per frame and any other frameMs two; with 100 frames, a 20
        // ms head of 5 classes needs 1000 values.
        if (seg.frameMs == 40) {
            return this.valuesPerHead;
        }
        return this.valuesPerHead * 2;
    }

    public final float[] getValues(Head seg) {
        Intrinsics.checkNotNullParameter(seg, "head");
        return (float[]) weights.get(seg);
    }

    public final boolean hasHead(Head head) {
        Intrinsics.checkNotNullParameter(head, "head");
        return weights.containsKey(head);
    }

    public final HeadWeights restrictTo(Set<Head> set) {
        Intrinsics.checkNotNullParameter(set, "keep");
        Map<Head, float[]> map = weights;
        // When keep already covers every head the same instance is returned; otherwise a new one
        // is built from the kept entries and checked again.
        if (set.containsAll(map.keySet())) {
            return this;
        }
        Map hashMap = new LinkedHashMap();
        for (Map.Entry<Head, float[]> entry : map.entrySet()) {
            if (set.contains(entry.getKey())) {
                hashMap.put(entry.getKey(), entry.getValue());
            }
        }
        return new HeadWeights(valuesPerHead, hashMap, values);
    }

    // The golden check reads the frame count and a head's values by these names.
    public final int getFrames() { return valuesPerHead; }
    public final float[] forHead(Head head) { return getValues(head); }
}
