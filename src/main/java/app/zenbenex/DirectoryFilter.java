/*
 * Picks out per-CPU entries when a directory is listed, going by each entry's name and type.
 */
package app.zenbenex;

import java.io.File;
import java.io.FileFilter;

/** Kind 0 accepts the per-CPU directories of /sys/devices/system/cpu: cpu0, cpu1, ... */
public final class DirectoryFilter implements FileFilter {
    public final int kind;

    public DirectoryFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        // The length check rejects a bare "cpu", and the digits-only suffix rejects entries such
        // as cpufreq.
        return file.isDirectory() && name.length() > 3 && name.startsWith("cpu") && name.substring(3).chars().allMatch(Character::isDigit);
    }
}
