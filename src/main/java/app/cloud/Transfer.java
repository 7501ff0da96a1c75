/*
 * Immutable holder for one transfer: every field is set once in the constructor, code is a
 * nullable Integer and timestamp a primitive long.
 */
package app.cloud;

/** Transfer record: id, origin, channel, reason, code, time and note. */
public final class Transfer {
    public final String id;
    public final String source;
    public final String channel;
    public final String reason;
    public final Integer code;
    public final long timestamp;
    public final String note;

    public Transfer(String id, String source, String channel, String reason, Integer code, long timestamp, String note) {
        this.id = id;
        this.source = source;
        this.channel = channel;
        this.reason = reason;
        this.code = code;
        this.timestamp = timestamp;
        this.note = note;
    }
}
