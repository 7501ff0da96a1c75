package app.settings;

import java.util.Map;

/**
 * Receives the key hand-off of app.zenbenex.TaskRunnable kind 3: a map with the "share" and "bind" byte arrays.
 * The share array is zeroed after accept returns, so an implementation copies what it keeps.
 */
public interface ErrorCallback {
    void accept(Map map);
}
