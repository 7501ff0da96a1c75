/*
 * Immutable value holding a path, two optional file entries named full and delta, and a part flag,
 * with equality and hashing over all four.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;

public final class Program {

    public final String path;
    public final FileEntry full;
    public final FileEntry delta;
    public final boolean part;

    public Program(String path, FileEntry full, FileEntry delta, boolean part) {
        // Only path is checked here; full and delta may be null.
        Intrinsics.checkNotNullParameter(path, "path");
        this.path = path;
        this.full = full;
        this.delta = delta;
        this.part = part;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Program)) {
            return false;
        }
        Program program = (Program) obj;
        return Intrinsics.areEqual(this.path, program.path) && Intrinsics.areEqual(this.full, program.full) && Intrinsics.areEqual(this.delta, program.delta) && this.part == program.part;
    }

    public int hashCode() {
        // Combines path, full, delta and part in that order, multiplying by 31 before each
        // addition and counting a null entry as 0, so equal Programs always hash alike.
        int iHashCode = this.path.hashCode() * 31;
        FileEntry fileEntry = this.full;
        int iHashCode2 = (iHashCode + (fileEntry == null ? 0 : fileEntry.hashCode())) * 31;
        FileEntry fileEntry2 = this.delta;
        return Boolean.hashCode(this.part) + ((iHashCode2 + (fileEntry2 != null ? fileEntry2.hashCode() : 0)) * 31);
    }

    public String toString() {
        return "Program(path=" + this.path + ", full=" + this.full + ", delta=" + this.delta + ", part=" + this.part + ")";
    }
}
