package app.zenbenex;

import fd.e_2;
import rc.u_2;
import vc.c_2;
import xc.h_2;

/**
 * Two-argument callable answering whether an int count reaches threshold.
 */
public final class MinCountPredicate extends h_2 implements e_2 {
    public int count;
    public final int threshold;

    public MinCountPredicate(int threshold, c_2 continuation) {
        super(2, continuation);
        this.threshold = threshold;
    }

    @Override
    public final Object g(Object p1, Object p2) {
        return ((MinCountPredicate) this.k(((Number) p1).intValue(), (c_2) p2)).n(u_2.a);
    }

    @Override
    public final c_2 k(Object obj, c_2 continuation) {
        // Each call builds a fresh instance holding its count, so concurrent calls share no state.
        MinCountPredicate t = new MinCountPredicate(this.threshold, continuation);
        t.count = ((Number) obj).intValue();
        return t;
    }

    @Override
    public final Object n(Object obj) {
        oc.c_2.C(obj);
        // The bound is inclusive: with threshold 3, a count of 2 gives false and 3 gives true.
        if (count < this.threshold) {
            return false;
        }
        return true;
    }
}
