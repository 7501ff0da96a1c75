/*
 * Immutable holder for a key entry: an alias, a byte array, a list of certificate byte arrays, and
 * exported, locked and enabled flags. Only the alias is null-checked, so data and certificates may
 * be null.
 */
package ai.quaroren.tajweedformer.core;

import java.util.List;

public final class KeyEntry {
    public final String alias;
    public final List<byte[]> certificates;
    public final boolean enabled;
    public final byte[] data;
    public final boolean exported;
    public final boolean locked;

    public KeyEntry(String alias, byte[] data, boolean exported, List<byte[]> certificates, boolean locked, boolean enabled) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(alias, "alias");
        this.alias = alias;
        this.data = data;
        this.exported = exported;
        this.certificates = certificates;
        this.locked = locked;
        this.enabled = enabled;
    }
}
