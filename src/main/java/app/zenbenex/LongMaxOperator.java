package app.zenbenex;

import java.util.function.LongBinaryOperator;

/**
 * Combines two values by keeping the larger one.
 */
public final class LongMaxOperator implements LongBinaryOperator {
    @Override
    public final long applyAsLong(long a, long b) {
        // Associative and commutative, so the combining order never changes the result.
        return Math.max(a, b);
    }
}
