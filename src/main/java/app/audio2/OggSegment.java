/*
 * Immutable value object for one finished segment file: its number, file, final granule position,
 * whether it ends the stream, and its bitrate, with field-by-field equality, a matching hash and a
 * readable string form.
 */
package app.audio2;

import java.io.File;

/**
 * A finished segment file with its number, final granule position, whether it is the stream's
 * last segment, and its bitrate.
 */
public final class OggSegment {
    public final int n;
    public final File file;
    public final long granule;
    public final boolean last;
    public final int bitrate;

    public OggSegment(int n, File file, long granule, boolean last, int bitrate) {
        this.n = n;
        this.file = file;
        this.granule = granule;
        this.last = last;
        this.bitrate = bitrate;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof OggSegment) {
                OggSegment other = (OggSegment) o;
                // Two segments are equal only when all five fields match, with the files compared
                // through File.equals.
                if (n == other.n && file.equals(other.file) && granule == other.granule && last == other.last && bitrate == other.bitrate) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 after each, so equal segments
        // always hash alike.
        int result = Integer.hashCode(n) * 31;
        result = (file.hashCode() + result) * 31;
        result = (Long.hashCode(granule) + result) * 31;
        result = (Boolean.hashCode(last) + result) * 31;
        return Integer.hashCode(bitrate) + result;
    }

    @Override
    public final String toString() {
        return "OggSegment(n=" + n + ", file=" + file + ", granule=" + granule + ", last=" + last + ", bitrate=" + bitrate + ")";
    }
}
