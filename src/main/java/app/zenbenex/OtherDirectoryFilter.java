/*
 * File filter that accepts directories only, rejecting the one the owner client builds for the
 * target, so a listing yields every directory except the target's own.
 */
package app.zenbenex;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories other than the one built for the target.
 */
public final class OtherDirectoryFilter implements FileFilter {
    public final ModelClient owner;
    public final EventBuilder target;

    public OtherDirectoryFilter(ModelClient owner, EventBuilder target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final boolean accept(File file) {
        ModelClient owner = this.owner;
        EventBuilder target = this.target;
        return file.isDirectory() && !file.equals(owner.buildDirectory(target));
    }
}
