package app.audio2;

/**
 * The four possible results of a share attempt.
 */
public enum ShareOutcome {
    ACCEPTED,
    NOTHING_SHARED,
    OFFLINE,
    REFUSED
}
