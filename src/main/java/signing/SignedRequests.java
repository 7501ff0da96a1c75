package signing;

/**
 * The text a contributor's device key signs for a contributions request (FailoverEvent's delete
 * all): the timestamp in seconds, the app id, the contributor id and the server's nonce, one a
 * line, so the server can rebuild and check the same text.
 */
public final class SignedRequests {
    private SignedRequests() {
    }

    public static String canonical(long timestamp, String app, String contributor, String nonce) {
        return timestamp + "\n" + app + "\n" + contributor + "\n" + nonce;
    }
}
