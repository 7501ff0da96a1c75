// Stand-in for Guava's com.google.common.collect.Iterables, under the name its callers use: g = getFirst(list,
// default), h = getLast(list).
package o8;

import java.util.List;
import java.util.NoSuchElementException;

public final class q_2 {
    private q_2() {
    }

    public static Object g(List<?> list, Object defaultValue) {
        return list.isEmpty() ? defaultValue : list.get(0);
    }

    public static Object h(List<?> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException();
        }
        return list.get(list.size() - 1);
    }
}
