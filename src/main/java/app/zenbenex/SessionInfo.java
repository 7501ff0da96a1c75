/*
 * Immutable description of one session: its id, model, context, backend, sample rate, start time
 * and revision, plus a soc string and weights hash that may be null. It compares field by field
 * and hashes in the same field order, so equal objects hash equally. toString lists every field.
 */
package app.zenbenex;

/** Details of one session. */
public final class SessionInfo {

    public final long id;

    public final String modelId;

    public final String context;

    public final Backend backend;

    public final int sampleRate;

    public final long startedAtMs;

    public final String revision;

    public final String soc;

    public final String weightsSha256;

    public SessionInfo(
            long id,
            String modelId,
            String context,
            Backend backend,
            int sampleRate,
            long startedAtMs,
            String revision,
            String soc,
            String weightsSha256) {
        // Only revision is null-checked here. The modelId, context and backend fields are
        // dereferenced in equals and hashCode, so they need non-null values too.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(revision, "revision");
        this.id = id;
        this.modelId = modelId;
        this.context = context;
        this.backend = backend;
        this.sampleRate = sampleRate;
        this.startedAtMs = startedAtMs;
        this.revision = revision;
        this.soc = soc;
        this.weightsSha256 = weightsSha256;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionInfo)) {
            return false;
        }
        SessionInfo that = (SessionInfo) other;
        if (this.id != that.id) {
            return false;
        }
        // Called on this side's modelId, so it must not be null; the other side's value may be
        // null and simply compares unequal.
        if (!this.modelId.equals(that.modelId)) {
            return false;
        }
        if (!this.context.equals(that.context)) {
            return false;
        }
        if (this.backend != that.backend) {
            return false;
        }
        if (this.sampleRate != that.sampleRate) {
            return false;
        }
        if (this.startedAtMs != that.startedAtMs) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.revision, that.revision)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.soc, that.soc)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.weightsSha256, that.weightsSha256)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes fields in the same order that equals compares them. Keep both methods in step when
        // adding a field.
        int result = Long.hashCode(this.id);
        result = unnamed.Helpers.hashString(this.modelId, result * 31, 31);
        result = unnamed.Helpers.hashString(this.context, result, 31);
        // An enum's hashCode is identity-based, so this hash can differ between runs and should
        // not be persisted.
        result = (result + this.backend.hashCode()) * 31;
        result = unnamed.Helpers.hashInt(this.sampleRate, result, 31);
        result = unnamed.Helpers.hashLong(this.startedAtMs, result, 31);
        result = unnamed.Helpers.hashString(this.revision, result, 31);
        // A null soc contributes 0; weightsSha256 is handled the same way below.
        result = (result + (this.soc == null ? 0 : this.soc.hashCode())) * 31;
        return result + (this.weightsSha256 != null ? this.weightsSha256.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("SessionInfo(id=");
        builder.append(this.id);
        builder.append(", modelId=");
        builder.append(this.modelId);
        builder.append(", context=");
        builder.append(this.context);
        builder.append(", backend=");
        builder.append(this.backend);
        builder.append(", sampleRate=");
        builder.append(this.sampleRate);
        builder.append(", startedAtMs=");
        builder.append(this.startedAtMs);
        builder.append(", revision=");
        builder.append(this.revision);
        unnamed.Helpers.appendFour(builder, ", soc=", this.soc, ", weightsSha256=", this.weightsSha256);
        return builder.append(")").toString();
    }
}
