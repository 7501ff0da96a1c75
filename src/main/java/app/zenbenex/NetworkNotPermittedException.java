/*
 * Wraps the given exception in a DetailedException tagged "network_not_permitted".
 */
package app.zenbenex;

public final class NetworkNotPermittedException extends DetailedException {

    public NetworkNotPermittedException(Exception exception) {
        super("network_not_permitted", null, exception, 2);
    }
}
