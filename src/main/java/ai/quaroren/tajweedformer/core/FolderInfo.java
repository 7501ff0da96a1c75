/*
 * Holds a directory, library, id and copied flag as one value, with equality, hashing and text
 * built from all four fields.
 */
package ai.quaroren.tajweedformer.core;

import java.io.File;

public final class FolderInfo {

    public final File dir;
    public final String library;
    public final String id;
    public final boolean copied;

    public FolderInfo(File dir, String library, String id, boolean copied) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        this.dir = dir;
        this.library = library;
        this.id = id;
        this.copied = copied;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // dir and library are compared with equals, so both are expected to be non-null; id
            // goes through Intrinsics.areEqual.
            return (obj instanceof FolderInfo)
                    && this.dir.equals(((FolderInfo) obj).dir)
                    && this.library.equals(((FolderInfo) obj).library)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.id, ((FolderInfo) obj).id)
                    && this.copied == ((FolderInfo) obj).copied;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field folds into the running hash with multiplier 31, starting from dir.
        int dirHash = this.dir.hashCode() * 31;
        int libraryHash = unnamed.Helpers.hashString(this.library, dirHash, 31);
        return Boolean.hashCode(this.copied) + unnamed.Helpers.hashString(this.id, libraryHash, 31);
    }

    @Override
    public String toString() {
        return "Folder(dir=" + this.dir + ", library=" + this.library + ", id=" + this.id + ", copied=" + this.copied + ")";
    }
}
