/*
 * SessionEvent subtype carrying one long value.
 */
package app.zenbenex;

public final class TimeValue extends SessionEvent {
    public final long value;

    public TimeValue(long value) {
        this.value = value;
    }
}
