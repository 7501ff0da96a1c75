/*
 * Four possible results of a claim request, with no data attached.
 */
package app.cloud;

/** Outcome of a claim request. */
public enum ClaimOutcome {
    TAKEN,
    REFUSED,
    SLOW_DOWN,
    UNREACHABLE,
}
