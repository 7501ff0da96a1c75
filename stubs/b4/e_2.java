// Stand-in for an R8-merged comparator class of media3, under the name its callers use: kind 2 is
// BaseUrlExclusionList's order of base URLs (priority ascending, then service location).
package b4;

import java.util.Comparator;

public class e_2 implements Comparator<Object> {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        if (kind != 2) {
            throw new UnsupportedOperationException("comparator kind " + kind);
        }
        g2.b_2 a = (g2.b_2) first;
        g2.b_2 b = (g2.b_2) second;
        int order = Integer.compare(a.c, b.c);
        return order != 0 ? order : a.b.compareTo(b.b);
    }
}
