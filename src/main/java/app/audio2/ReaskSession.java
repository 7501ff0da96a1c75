/*
 * Immutable pair of a session index and an optional day, which is null when absent.
 */
package app.audio2;

public final class ReaskSession {
    public final int index;
    public final Integer day;

    public ReaskSession(int index, Integer day) {
        this.index = index;
        this.day = day;
    }
}
