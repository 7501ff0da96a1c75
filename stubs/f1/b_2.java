// Stand-in for AndroidX DataStore's MutablePreferences, under the name its callers use: a = the preferences map,
// a() = asMap, b() = checkNotFrozen, c(key) = get, d(key, value) = set (a set is stored as an unmodifiable copy).
package f1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class b_2 {
    public final Map<d_2, Object> a;
    private final boolean frozen;

    public b_2(Map<d_2, Object> preferencesMap, boolean startFrozen) {
        this.a = preferencesMap;
        this.frozen = startFrozen;
    }

    public Map<d_2, Object> a() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(a));
    }

    public void b() {
        if (frozen) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
        }
    }

    public Object c(d_2 key) {
        return a.get(key);
    }

    public void d(d_2 key, Object value) {
        b();
        if (value == null) {
            a.remove(key);
        } else if (value instanceof Set) {
            a.put(key, Collections.unmodifiableSet(new LinkedHashSet<>((Set<?>) value)));
        } else {
            a.put(key, value);
        }
    }
}
