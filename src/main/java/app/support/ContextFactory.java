/*
 * Adapts a ZenbenexError into a no-argument Kotlin function, so the error's detail is built only
 * when the function is invoked.
 */
package app.support;

import app.zenbenex.ZenbenexError;
import errors.ErrorDetails;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Kind 10: the lazily computed report detail of a ZenbenexError. */
public final class ContextFactory extends Lambda implements Function0 {
    public final int kind;
    public final Object owner;

    public ContextFactory(int kind, Object owner) {
        // The arity passed to Lambda is 0, which matches Function0.
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // The kind field is never read here, and an owner that is not a ZenbenexError fails the
        // cast with a ClassCastException.
        return ErrorDetails.describe((ZenbenexError) owner);
    }
}
