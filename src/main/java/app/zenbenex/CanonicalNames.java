package app.zenbenex;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Lookups in a shared map of canonical names.
 */
public abstract class CanonicalNames {
    public static final ConcurrentHashMap canonicalNames = new ConcurrentHashMap();

    // The mapped name, else the name itself; "" for null.
    public static String canonicalize(String name) {
        // The null check matters: ConcurrentHashMap rejects null keys with NullPointerException.
        if (name != null) {
            String mapped = (String) canonicalNames.get(name);
            if (mapped != null) {
                name = mapped;
            }
        } else {
            name = null;
        }
        return name == null ? "" : name;
    }

    // The name if it is a known key, else "".
    public static String keepIfKnown(String name) {
        // Matches keys only; a name that appears only as a mapped value gives "".
        return (name == null || !canonicalNames.containsKey(name)) ? "" : name;
    }
}
