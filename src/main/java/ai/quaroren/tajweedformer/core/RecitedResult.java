/*
 * Immutable value type for one match result, with nine fields. Equality and hashing cover every
 * field.
 */
package ai.quaroren.tajweedformer.core;

public final class RecitedResult {
    public final boolean found;
    public final int surah;
    public final int first;
    public final int last;
    public final int score;
    public final long day;
    public final boolean context;
    public final int ties;
    public final boolean reported;

    public RecitedResult(boolean found, int surah, int first, int last, int score, long day, boolean context, int ties, boolean reported) {
        this.found = found;
        this.surah = surah;
        this.first = first;
        this.last = last;
        this.score = score;
        this.day = day;
        this.context = context;
        this.ties = ties;
        this.reported = reported;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecitedResult)) {
            return false;
        }
        RecitedResult other = (RecitedResult) o;
        // Compares all nine fields with ==, in declaration order, with no tolerance for any of
        // them.
        return found == other.found
                && surah == other.surah
                && first == other.first
                && last == other.last
                && score == other.score
                && day == other.day
                && context == other.context
                && ties == other.ties
                && reported == other.reported;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is added and then multiplied by 31, and the last field is added
        // unmultiplied. Boolean.hashCode gives 1231 for true and 1237 for false, so found=true
        // starts at 38161. The int arithmetic wraps silently on overflow.
        int result = Boolean.hashCode(found) * 31;
        result = (result + Integer.hashCode(surah)) * 31;
        result = (result + Integer.hashCode(first)) * 31;
        result = (result + Integer.hashCode(last)) * 31;
        result = (result + Integer.hashCode(score)) * 31;
        // Long.hashCode folds the two halves of day with XOR, so days that differ only in the high
        // bits can still collide.
        result = (result + Long.hashCode(day)) * 31;
        result = (result + Boolean.hashCode(context)) * 31;
        result = (result + Integer.hashCode(ties)) * 31;
        return Boolean.hashCode(reported) + result;
    }

    @Override
    public final String toString() {
        // Lists every field in declaration order, in the form name=value.
        return "RecitedResult(found=" + found + ", surah=" + surah + ", first=" + first + ", last=" + last
                + ", score=" + score + ", day=" + day + ", context=" + context + ", ties=" + ties
                + ", reported=" + reported + ")";
    }
}
