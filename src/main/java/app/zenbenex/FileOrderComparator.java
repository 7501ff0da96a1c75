/*
 * Raw Comparator whose mode is fixed by kind: 0 compares File objects by the integer after a "cpu"
 * name prefix, and any other value compares FileEntry objects by size.
 */
package app.zenbenex;

import java.io.File;
import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

// Orders CPU directories by number ('cpu0' ... 'cpuN'),
// or audio parts by size, largest first.
public final class FileOrderComparator implements Comparator {
    public final int kind;

    public FileOrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.kind) {
            case 0:
                // "cpu10" sorts after "cpu9" because the numbers are compared; a name whose
                // remainder is not an integer makes parseInt throw.
                return ComparisonsKt.compareValues(
                        Integer.parseInt(StringsKt.removePrefix(((File) left).getName(), "cpu")),
                        Integer.parseInt(StringsKt.removePrefix(((File) right).getName(), "cpu")));
            default:
                return ComparisonsKt.compareValues(((FileEntry) right).size, ((FileEntry) left).size);
        }
    }
}
