/*
 * Pairs an instant in epoch milliseconds with a time-zone offset in minutes; equality, hashing and
 * the text form all use both fields.
 */
package app.audio2;

public final class Now {
    public final long epochMillis;
    /**
     * Added to epochMillis before splitting time into days; for example 330 adds 19800000 ms.
     */
    public final int tzMinutes;

    public Now(long epochMillis, int tzMinutes) {
        this.epochMillis = epochMillis;
        this.tzMinutes = tzMinutes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Now)) return false;
        Now that = (Now) other;
        if (epochMillis != that.epochMillis) return false;
        return tzMinutes == that.tzMinutes;
    }

    @Override
    public final int hashCode() {
        int h = Long.hashCode(epochMillis) * 31;
        return Integer.hashCode(tzMinutes) + h;
    }

    @Override
    public final String toString() {
        return "Now(ms=" + epochMillis + ", tzMin=" + tzMinutes + ")";
    }
}
