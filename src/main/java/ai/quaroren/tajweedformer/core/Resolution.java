/*
 * Pairs a FolderInfo with a missing string, and either may be null. Equality and hashing are
 * null-safe.
 */
package ai.quaroren.tajweedformer.core;

import java.util.Objects;

public final class Resolution {

    public final FolderInfo folder;
    public final String missing;

    public Resolution(FolderInfo folder, String missing) {
        this.folder = folder;
        this.missing = missing;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Resolution)) {
            return false;
        }
        Resolution other = (Resolution) o;
        // Objects.equals treats two nulls as equal.
        return Objects.equals(folder, other.folder) && Objects.equals(missing, other.missing);
    }

    @Override
    public final int hashCode() {
        // A null field counts as 0, so a Resolution with both fields null hashes to 0.
        int result = (folder == null ? 0 : folder.hashCode()) * 31;
        return result + (missing != null ? missing.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Resolution(folder=" + folder + ", missing=" + missing + ")";
    }
}
