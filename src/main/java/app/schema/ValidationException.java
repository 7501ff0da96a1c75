/*
 * IllegalArgumentException base for schema errors. Only the one-argument constructor rejects a
 * null message; the other two skip that check.
 */
package app.schema;

import kotlin.jvm.internal.Intrinsics;

public class ValidationException extends IllegalArgumentException {
    public ValidationException(String str) {
        super(str);
        Intrinsics.checkNotNullParameter(str, "message");
    }

    /**
     * The int argument is ignored; it only tells this overload apart from the checked one.
     */
    public ValidationException(String str, int unused) {
        super(str);
    }

    public ValidationException(String str, Throwable th) {
        super(str, th);
    }
}
