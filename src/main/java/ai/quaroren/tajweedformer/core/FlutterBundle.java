/*
 * Holds settings for loading a Flutter bundle: a library name, an assets directory, an entry
 * point, an extra object and an enabled flag, all of them final.
 */
package ai.quaroren.tajweedformer.core;

import java.util.List;

public final class FlutterBundle {
    public final String libraryName;
    public final String assetsDirectory;
    public final Object extra;
    public final Object entryPoint;
    public final boolean enabled;

    public FlutterBundle(String libraryName, String assetsDirectory, String entryPoint, String extra, boolean enabled) {
        // Null names fall back to libapp.so and flutter_assets, and a null entry point becomes an
        // empty string.
        this.libraryName = libraryName == null ? "libapp.so" : libraryName;
        this.assetsDirectory = assetsDirectory == null ? "flutter_assets" : assetsDirectory;
        this.extra = extra;
        this.entryPoint = entryPoint == null ? "" : entryPoint;
        this.enabled = enabled;
    }

    // Set bits of defaults mark the arguments that take their default value.
    public FlutterBundle(List entryPoint, String libraryName, String assetsDirectory, Object extra, int defaults) {
        // Example: defaults = 6 (2 | 4) nulls both names, bit 8 nulls extra, and bit 0x10 turns
        // enabled off; nulls are stored as they are, with none of the first constructor's
        // fallbacks.
        String library = (defaults & 2) != 0 ? null : libraryName;
        String assets = (defaults & 4) != 0 ? null : assetsDirectory;
        Object options = (defaults & 8) != 0 ? null : extra;
        boolean isEnabled = (defaults & 0x10) == 0;
        // Here the entry point is a List, while the other constructor stores a String, which is
        // why the field is typed Object.
        this.entryPoint = entryPoint;
        this.libraryName = library;
        this.assetsDirectory = assets;
        this.extra = options;
        this.enabled = isEnabled;
    }
}
