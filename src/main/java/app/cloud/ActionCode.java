/*
 * Sixteen handling actions an API code can map to; the constants carry no fields or behavior.
 */
package app.cloud;

/** Handling actions for API codes. */
public enum ActionCode {
    DROP_AND_REPORT, STOP_UNTIL_NEXT_LAUNCH, RENEW_TOKEN, STOP,
    NEW_CHALLENGE, CONTINUE_UNATTESTED, STOP_THIS_LAUNCH, NEW_TOKEN,
    NEED_ATTESTATION, PAUSE_SHARING, SEGMENT_CAP, DROP_LOCAL,
    CONFLICT, DROP, BACKOFF, RETRY_NEXT_LAUNCH,
}
