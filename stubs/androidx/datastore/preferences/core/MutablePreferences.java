// Stand-in for androidx.datastore.preferences.core.MutablePreferences: holds the preference map and puts pairs into it.
package androidx.datastore.preferences.core;

import java.util.Map;

public final class MutablePreferences extends Preferences {
    public final Map map;

    public MutablePreferences(Map map) {
        this.map = map;
    }

    public final void putAll(Preferences.Pair... pairs) {
        for (Preferences.Pair pair : pairs) {
            map.put(pair.key, pair.value);
        }
    }
}
