/*
 * Wraps the given exception in a DetailedException tagged "needs_connection".
 */
package app.zenbenex;

public final class NeedsConnectionException extends DetailedException {

    public NeedsConnectionException(Exception exception) {
        super("needs_connection", null, exception, 2);
    }
}
