// Stand-in for Guava's ImmutableMap.Builder (com.google.common.collect), under the name its callers use:
// put adds an entry, build returns the map in insertion order.
package app.zenbenex;

public class Sanitizer {
    private final o8.x0_2 map = new o8.x0_2();

    public Sanitizer(int expectedSize, int unused) {
    }

    public Sanitizer put(Object key, Object value) {
        map.put(key, value);
        return this;
    }

    public o8.x0_2 build() {
        return map;
    }
}
