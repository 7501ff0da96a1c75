/*
 * A DetailedException whose constructor always passes the code session_open and the same fixed
 * remaining arguments.
 */
package app.zenbenex;

public final class SessionOpenEvent extends DetailedException {
    public SessionOpenEvent() {
        super("session_open", null, null, 6);
    }
}
