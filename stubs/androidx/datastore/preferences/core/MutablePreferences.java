// Stand-in for androidx.datastore.preferences.core.MutablePreferences: holds the preference map.
package androidx.datastore.preferences.core;

import java.util.Map;

public final class MutablePreferences extends Preferences {
    public final Map map;

    public MutablePreferences(Map map) {
        this.map = map;
    }
}
