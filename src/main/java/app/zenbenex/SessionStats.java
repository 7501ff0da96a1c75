/*
 * Immutable measurements of one ended session. The fields hold audio and compute amounts both as
 * double seconds and as the long fields audioMs and computeUs, along with chunk and frame counts,
 * outcome, backend, a token map and endedBy. It provides field-by-field equality, a hash built in
 * the same order, and a toString listing every field.
 */
package app.zenbenex;

import java.util.Map;

// Measurements of one ended session.
public final class SessionStats {

    public final double audioSeconds;

    public final double computeSeconds;

    public final int chunks;

    public final String outcome;

    public final Backend backend;

    public final int speechFrames;

    public final int silenceFrames;

    /**
     * Typed Object but filled from the constructor's Map. Equals and hashCode call its methods, so
     * it must not be null.
     */
    public final Object tokens;

    public final long audioMs;

    public final long computeUs;

    public final String endedBy;

    public SessionStats(
            double audioSeconds,
            double computeSeconds,
            int chunks,
            String outcome,
            Backend backend,
            int speechFrames,
            int silenceFrames,
            Map tokens,
            long audioMs,
            long computeUs,
            String endedBy) {
        // Only outcome and backend are null-checked. The tokens field is not, though it is
        // dereferenced later, while endedBy may be null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(outcome, "outcome");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(backend, "backend");
        this.audioSeconds = audioSeconds;
        this.computeSeconds = computeSeconds;
        this.chunks = chunks;
        this.outcome = outcome;
        this.backend = backend;
        this.speechFrames = speechFrames;
        this.silenceFrames = silenceFrames;
        this.tokens = tokens;
        this.audioMs = audioMs;
        this.computeUs = computeUs;
        this.endedBy = endedBy;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionStats)) {
            return false;
        }
        SessionStats that = (SessionStats) other;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==, which
        // keeps equals consistent with Double.hashCode.
        if (!(Double.compare(this.audioSeconds, that.audioSeconds) == 0)) {
            return false;
        }
        if (!(Double.compare(this.computeSeconds, that.computeSeconds) == 0)) {
            return false;
        }
        if (this.chunks != that.chunks) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.outcome, that.outcome)) {
            return false;
        }
        if (this.backend != that.backend) {
            return false;
        }
        if (this.speechFrames != that.speechFrames) {
            return false;
        }
        if (this.silenceFrames != that.silenceFrames) {
            return false;
        }
        // Map equality compares entries by content, so two different maps with the same entries
        // count as equal.
        if (!this.tokens.equals(that.tokens)) {
            return false;
        }
        if (this.audioMs != that.audioMs) {
            return false;
        }
        if (this.computeUs != that.computeUs) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.endedBy, that.endedBy)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines fields in the same order that equals compares them, so equal objects hash
        // equally. Update both methods together.
        int result = Double.hashCode(this.audioSeconds);
        result = (result * 31 + Double.hashCode(this.computeSeconds)) * 31;
        result = unnamed.Helpers.hashInt(this.chunks, result, 31);
        result = unnamed.Helpers.hashString(this.outcome, result, 31);
        // An enum's hashCode is identity-based, so this hash can change between runs and should
        // not be stored.
        result = (result + this.backend.hashCode()) * 31;
        result = unnamed.Helpers.hashInt(this.speechFrames, result, 31);
        result = unnamed.Helpers.hashInt(this.silenceFrames, result, 31);
        result = (result + this.tokens.hashCode()) * 31;
        result = unnamed.Helpers.hashLong(this.audioMs, result, 31);
        result = unnamed.Helpers.hashLong(this.computeUs, result, 31);
        // A null endedBy contributes 0, matching the null-safe comparison in equals.
        return result + (this.endedBy == null ? 0 : this.endedBy.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("SessionStats(audioSeconds=");
        builder.append(this.audioSeconds);
        builder.append(", computeSeconds=");
        builder.append(this.computeSeconds);
        builder.append(", chunks=");
        builder.append(this.chunks);
        builder.append(", outcome=");
        builder.append(this.outcome);
        builder.append(", backend=");
        builder.append(this.backend);
        builder.append(", speechFrames=");
        builder.append(this.speechFrames);
        builder.append(", silenceFrames=");
        builder.append(this.silenceFrames);
        builder.append(", tokens=");
        builder.append(this.tokens);
        builder.append(", audioMs=");
        builder.append(this.audioMs);
        builder.append(", computeUs=");
        builder.append(this.computeUs);
        builder.append(", endedBy=");
        return unnamed.Helpers.appendTwoAndBuild(builder, this.endedBy, ")");
    }
}
