/*
 * Fixed error with the code "invalid_key" and nulls for the other DetailedException arguments.
 */
package app.zenbenex;

public final class InvalidKeyError extends DetailedException {

    public InvalidKeyError() {
        super("invalid_key", null, null, 6);
    }
}
