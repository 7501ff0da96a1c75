package app.zenbenex;

/** The session policy a client is configured with; only the default exists and nothing reads more of it. */
public final class SessionPolicy {
    public static final SessionPolicy DEFAULT = new SessionPolicy();

    private SessionPolicy() {
    }
}
