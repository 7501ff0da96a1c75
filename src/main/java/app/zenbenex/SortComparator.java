/*
 * Orders values by a kind chosen at construction. Kinds 0 and 3 compare strings, kind 1 compares
 * the first element of Pairs, and kind 2 compares FileEntry paths, all through compareUtf8Bytes.
 * Any other kind hands two maps to VERSION_COMPARATOR and returns its numeric result.
 */
package app.zenbenex;

import java.util.Comparator;
import java.util.List;
import app.support2.SupportUtils;
import kotlin.Pair;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        // Each kind casts its arguments without checks, so passing the wrong element type throws
        // ClassCastException.
        switch (this.kind) {
            case 0: {
                String leftName = (String) left;
                String rightName = (String) right;
                List platforms = ConfigSnapshot.PLATFORMS;
                // Comparing UTF-8 bytes gives the same order on every device, independent of
                // locale collation.
                return SupportUtils.compareUtf8Bytes(leftName, rightName);
            }
            case 1: {
                Pair leftPair = (Pair) left;
                Pair rightPair = (Pair) right;
                List platforms = ConfigSnapshot.PLATFORMS;
                return SupportUtils.compareUtf8Bytes((String) leftPair.getFirst(), (String) rightPair.getFirst());
            }
            case 2: {
                FileEntry leftEntry = (FileEntry) left;
                FileEntry rightEntry = (FileEntry) right;
                List platforms = ConfigSnapshot.PLATFORMS;
                return SupportUtils.compareUtf8Bytes(leftEntry.path, rightEntry.path);
            }
            case 3: {
                String leftName = (String) left;
                String rightName = (String) right;
                List platforms = ConfigSnapshot.PLATFORMS;
                return SupportUtils.compareUtf8Bytes(leftName, rightName);
            }
            default:
                return ((Number) VersionComparator.VERSION_COMPARATOR.invoke((java.util.Map) left, (java.util.Map) right)).intValue();
        }
    }
}
