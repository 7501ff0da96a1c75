/*
 * Describes one listed file: its stored path, size and hash, the platforms and other tags it
 * applies to, and an optional decoded form. When the encoding is GZIP, the size and hash accessors
 * read from the decoded entry instead of the stored values. resolvedPath prefers the decoded path
 * whenever one exists. Equality and hashing cover all ten fields.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Helpers;

import java.util.List;
import java.util.Locale;

public final class FileEntry {
    public final String context;
    public final DecodedFile decoded;
    public final FileEncoding encoding;
    public final String path;
    public final List platforms;
    public final String role;
    public final FileRequirement need;
    public final String sha256;
    public final long size;
    public final String soc;

    public FileEntry(String path, long size, String sha256, List platforms, String soc, String context, String role, FileRequirement need, FileEncoding encoding, DecodedFile decoded) {
        this.path = path;
        this.size = size;
        this.sha256 = sha256;
        this.platforms = platforms;
        this.soc = soc;
        this.context = context;
        this.role = role;
        this.need = need;
        this.encoding = encoding;
        this.decoded = decoded;
    }

    /**
     * A "*" entry in platforms matches every platform; otherwise the name must appear exactly,
     * e.g. platforms ["android"] accepts "android" but not "ios".
     */
    public final boolean supportsPlatform(String str) {
        List list = this.platforms;
        return list.contains("*") || list.contains(str);
    }

    /**
     * Falls back to path when there is no decoded entry or its path is null; the encoding is not
     * consulted here.
     */
    public final String resolvedPath() {
        String str;
        DecodedFile decodedFile = this.decoded;
        return (decodedFile == null || (str = decodedFile.path) == null) ? this.path : str;
    }

    /**
     * For GZIP the hash describes the decoded content, and a null decoded entry makes checkNotNull
     * throw NullPointerException. The value is lowercased with Locale.ROOT, so "AB12" becomes
     * "ab12" under any device locale.
     */
    public final String getSha256() {
        String str;
        if (this.encoding == FileEncoding.GZIP) {
            DecodedFile decodedFile = this.decoded;
            Intrinsics.checkNotNull(decodedFile);
            str = decodedFile.sha256;
        } else {
            str = this.sha256;
        }
        String lowerCase = str.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        return lowerCase;
    }

    /**
     * Same rule as getSha256: GZIP entries report the decoded size and require decoded to be
     * present.
     */
    public final long getSize() {
        if (this.encoding == FileEncoding.GZIP) {
            DecodedFile decodedFile = this.decoded;
            Intrinsics.checkNotNull(decodedFile);
            return decodedFile.size;
        }
        return this.size;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileEntry)) {
            return false;
        }
        FileEntry fileEntry = (FileEntry) obj;
        // Compares all ten fields; platforms uses List equality, so the same platforms in a
        // different order do not match.
        return Intrinsics.areEqual(this.path, fileEntry.path) && this.size == fileEntry.size && Intrinsics.areEqual(this.sha256, fileEntry.sha256) && Intrinsics.areEqual(this.platforms, fileEntry.platforms) && Intrinsics.areEqual(this.soc, fileEntry.soc) && Intrinsics.areEqual(this.context, fileEntry.context) && Intrinsics.areEqual(this.role, fileEntry.role) && this.need == fileEntry.need && this.encoding == fileEntry.encoding && Intrinsics.areEqual(this.decoded, fileEntry.decoded);
    }

    public final int hashCode() {
        // Folds the fields in constructor order, path first and decoded last, with a null decoded
        // contributing 0.
        int pathAndSize = Helpers.hashLong(this.size, this.path.hashCode() * 31, 31);
        int withPlatforms = (this.platforms.hashCode() + Helpers.hashString(this.sha256, pathAndSize, 31)) * 31;
        int withSoc = Helpers.hashString(this.soc, withPlatforms, 31);
        DecodedFile decodedFile = this.decoded;
        return (this.encoding.hashCode() + ((this.need.hashCode() + Helpers.hashString(this.role, Helpers.hashString(this.context, withSoc, 31), 31)) * 31)) * 31 + (decodedFile == null ? 0 : decodedFile.hashCode());
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("FileEntry(path=");
        sb.append(this.path);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", sha256=");
        sb.append(this.sha256);
        sb.append(", platforms=");
        sb.append(this.platforms);
        Helpers.appendFour(sb, ", soc=", this.soc, ", context=", this.context);
        sb.append(", role=");
        sb.append(this.role);
        sb.append(", need=");
        sb.append(this.need);
        sb.append(", encoding=");
        sb.append(this.encoding);
        sb.append(", decoded=");
        sb.append(this.decoded);
        sb.append(")");
        return sb.toString();
    }

    // Model.kt's names: the file name, its hash and the decoded file's hash that overrides it.
    public final String name() { return path.substring(path.lastIndexOf('/') + 1); }
    /**
     * Returns the stored sha256 as given, neither lowercased nor replaced by the decoded hash,
     * unlike getSha256.
     */
    public final String getHash() { return sha256; }
    public final DecodedFile getOverride() { return decoded; }
}
