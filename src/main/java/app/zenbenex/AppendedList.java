/*
 * Lists the first baseSize elements of base followed by at most one extra element. Base elements
 * past baseSize are never reached, and the size counts extra only when it is non-null.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.AbstractList;

import java.util.ArrayList;
import java.util.List;

public final class AppendedList extends AbstractList {
    public final List base;
    public final int baseSize;
    public final Object extra;

    public AppendedList(ArrayList base, int baseSize, AudioSegment extra) {
        Intrinsics.checkNotNullParameter(base, "base");
        this.base = base;
        this.baseSize = baseSize;
        this.extra = extra;
    }

    @Override
    public final Object get(int i) {
        int size = this.baseSize;
        if (i >= 0 && i < size) {
            return this.base.get(i);
        }
        if (i == size) {
            Object obj = this.extra;
            if (obj != null) {
                return obj;
            }
        }
        // Index baseSize with a null extra lands here: baseSize 3 gives size 3 and the message "3
        // of 3".
        throw new IndexOutOfBoundsException(i + " of " + getSize());
    }

    @Override
    public final int getSize() {
        Object obj = this.extra;
        return this.baseSize + (obj != null ? 1 : 0);
    }
}
