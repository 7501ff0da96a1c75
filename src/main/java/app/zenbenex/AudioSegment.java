/*
 * Immutable value for one labelled stretch of audio with its position, start, end, duration and
 * confidence. Equality and hashing both use every field except the label, so two segments that
 * differ only in label are equal and hash alike.
 */
package app.zenbenex;

public final class AudioSegment {
    public final int index;
    public final String label;
    public final long startTime;
    public final long endTime;
    public final long duration;
    public final float confidence;

    public AudioSegment(int index, String name, long startTime, long endTime,
                         long duration, float confidence) {
        this.index = index;
        this.label = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.confidence = confidence;
    }

    @Override
    public final String toString() {
        return this.label + "@" + this.startTime;
    }

    @Override
    public final int hashCode() {
        // Hashes the same five fields that equals compares, so equal segments always share a hash.
        // Boxing them into a list gives an order-sensitive combined hash.
        return kotlin.collections.CollectionsKt.listOf(this.index, this.startTime, this.endTime, this.duration, this.confidence).hashCode();
    }

    // The label takes no part in equality.
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof AudioSegment) {
            AudioSegment other = (AudioSegment) obj;
            return this.index == other.index && this.startTime == other.startTime && this.endTime == other.endTime && this.duration == other.duration && this.confidence == other.confidence;
        }
        return false;
    }
}
