package app.zenbenex;

import java.util.function.Predicate;

/**
 * Tests each string against "|lease_no_accel" with StringsKt.endsWith.
 */
public final class NoAccelFilter implements Predicate {
    @Override
    public final boolean test(Object obj) {
        String str = (String) obj;
        return kotlin.text.StringsKt.endsWith(str, "|lease_no_accel", false);
    }
}
