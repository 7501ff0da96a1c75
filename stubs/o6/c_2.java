// Stand-in for datatransport's LogEventDropped.Reason, under the name its callers use (the value names as the
// library spells them).
package o6;

public enum c_2 {
    REASON_UNKNOWN, MESSAGE_TOO_OLD, CACHE_FULL, PAYLOAD_TOO_BIG, MAX_RETRIES_REACHED, INVALID_PAYLOD, SERVER_ERROR
}
