// Stand-in for androidx.datastore.preferences.core.Preferences: only the Pair type its callers name.
package androidx.datastore.preferences.core;

public abstract class Preferences {
    public static final class Pair {
        public final Object key;
        public final Object value;

        public Pair(Object key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
