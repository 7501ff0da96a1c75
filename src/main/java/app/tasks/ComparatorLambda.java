package app.tasks;

import app.cloud.CohortKey;
import app.cloud.PromoKey;

import java.util.Comparator;
import java.util.Map;

/**
 * The order of a day report's lists: kind 2 sorts cohort entries by revision, build, context and
 * backend; kind 3 sorts promotion entries by backend, revision, build and context.
 */
public final class ComparatorLambda implements Comparator<Map.Entry<?, ?>> {
    public final int kind;

    public ComparatorLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Map.Entry<?, ?> a, Map.Entry<?, ?> b) {
        return key(a.getKey()).compareTo(key(b.getKey()));
    }

    private String key(Object k) {
        if (kind == 2) {
            CohortKey c = (CohortKey) k;
            return c.revision + "\u0000" + c.build + "\u0000" + c.context + "\u0000" + c.backend;
        }
        PromoKey p = (PromoKey) k;
        return p.backend + "\u0000" + p.revision + "\u0000" + p.build + "\u0000" + p.context;
    }
}
