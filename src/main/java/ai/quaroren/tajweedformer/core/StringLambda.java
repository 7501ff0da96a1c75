/*
 * Supplies three shared single-argument functions over strings, picked by kind.
 */
package ai.quaroren.tajweedformer.core;

public final class StringLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public final int kind;

    /**
     * NOOP (kind 2) ignores its argument, NOOP_CHECK (kind 0) only rejects null, and PREFIX_COMMA
     * (kind 1) returns the string with ", " in front.
     */
    public static final StringLambda NOOP = new StringLambda(1, 2);
    public static final StringLambda NOOP_CHECK = new StringLambda(1, 0);
    public static final StringLambda PREFIX_COMMA = new StringLambda(1, 1);

    public StringLambda(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                String logged = (String) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logged, "it");
                return kotlin.Unit.INSTANCE;
            }

            case 1: {
                String it = (String) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                // For example, "zenbenex" becomes ", zenbenex".
                return ", ".concat(it);
            }

            case 2:
            // Any kind other than 0 or 1 ignores the argument and returns Unit.
            default: {
                String p0 = (String) obj;
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
