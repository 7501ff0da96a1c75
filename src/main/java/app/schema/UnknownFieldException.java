/*
 * ValidationException for an unknown field, built either from a message or from an index that the
 * message names.
 */
package app.schema;

import unnamed.Helpers;

public class UnknownFieldException extends ValidationException {
    public UnknownFieldException(int i) {
        super(Helpers.concatInt("An unknown field for index ", i), 0);
    }

    public UnknownFieldException(String str) {
        super(str, 0);
    }
}
