/*
 * Selects the subdirectories other than excludedDir whose name, with ".so" appended, contains
 * "libLiteRtDispatch", matched case-sensitively.
 */
package ai.quaroren.tajweedformer.core;

import java.io.File;
import java.io.FileFilter;

public final class DispatchLibraryFilter implements FileFilter {

    public final File excludedDir;

    public DispatchLibraryFilter(File file) {
        this.excludedDir = file;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory() && !file.equals(this.excludedDir)) {
            // Since ".so" is appended first, the suffix test below holds for every name and only
            // the substring test decides.
            String name = file.getName() + ".so";
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
            if (kotlin.text.StringsKt.contains(name, "libLiteRtDispatch", false) && kotlin.text.StringsKt.endsWith(name, ".so", false)) {
                return true;
            }
        }
        return false;
    }
}
