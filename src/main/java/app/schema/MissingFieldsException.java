/*
 * ValidationException that carries the list of missing fields, along with the message and an
 * optional cause of the same type.
 */
package app.schema;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MissingFieldsException extends ValidationException {
    public final List missingFields;

    public MissingFieldsException(List list, String str, MissingFieldsException missingFieldsException) {
        super(str, missingFieldsException);
        // The list must be non-null; the message goes to the superclass without this check.
        Intrinsics.checkNotNullParameter(list, "missingFields");
        this.missingFields = list;
    }
}
