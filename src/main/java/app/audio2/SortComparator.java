/*
 * Compares values in one of two ways chosen by kind.
 */
package app.audio2;

import app.rank.Scorer;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;
    public final Object target;

    public SortComparator(int i, Object target) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final int compare(Object leftRef, Object rightRef) {
        switch (this.kind) {
            case 0:
                ConsentFunction earlierHash = (ConsentFunction) this.target;
                // Kind 0 uses the function's Number result as the comparison.
                int intValue = ((Number) earlierHash.invoke(leftRef, rightRef)).intValue();
                return intValue;
            default:
                // Descending by score.
                Scorer selector = (Scorer) this.target;
                // Example: left scores 3 and right scores 7, giving 4, so left sorts after right.
                int intValue2 = selector.score(rightRef) - selector.score(leftRef);
                return intValue2;
        }
    }
}
