/*
 * Holds a ZERO constant. Its static initializer takes the names from four name/flag pairs into a
 * list, then forms that list plus one more name; the flags are not read, and the result of plus is
 * not stored.
 */
package app.zenbenex;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;

public final class SampleCatalog {
    public static final int ZERO = 0;

    static {
        Pair[] entries = {new Pair("Husary_001001", Boolean.TRUE), new Pair("Abdul_001001", Boolean.TRUE), new Pair("Saood_001001", Boolean.TRUE), new Pair("Husary_112001", Boolean.FALSE)};
        Iterable pairs = ArraysKt.asIterable(entries);
        // Capacity is the number of pairs when it is known, otherwise 10.
        ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(pairs, 10));
        Iterator it = pairs.iterator();
        while (it.hasNext()) {
            names.add((String) ((Pair) it.next()).getFirst());
        }
        CollectionsKt.plus(names, "Husary_112001_vsub2");
    }
}
