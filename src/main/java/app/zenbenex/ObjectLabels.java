/*
 * Keeps a process-wide map from objects to string labels. Weak keys let a labelled object be
 * garbage-collected, and the synchronized wrapper serialises access across threads.
 */
package app.zenbenex;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ObjectLabels {
    public static final Map labels;

    static {
        Map map = Collections.synchronizedMap(new WeakHashMap());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(map, "synchronizedMap(...)");
        labels = map;
    }

    public static void label(Object param1Object, String param1String) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(param1String, "what");
        // Labelling the same object again replaces its earlier label.
        labels.put(param1Object, param1String);
    }
}
