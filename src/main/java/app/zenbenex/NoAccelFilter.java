package app.zenbenex;

import java.util.function.Predicate;

/**
 * Tests each string against "|lease_no_accel" with pd.y_2.H.
 */
public final class NoAccelFilter implements Predicate {
    @Override
    public final boolean test(Object obj) {
        String str = (String) obj;
        return pd.y_2.H(str, "|lease_no_accel");
    }
}
