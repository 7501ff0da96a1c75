/*
 * Immutable value describing one audio clip: its id, file, sample count, sample rate, kind and
 * whether it must be decoded. Equality, hashing and toString all cover the same six fields, so two
 * clips built from equal values behave as the same map key.
 */
package app.zenbenex;

import unnamed.Helpers;

public final class Clip {
    public final String id;
    public final String file;
    public final int samples;
    public final int sampleRate;
    public final boolean mustDecode;
    public final String kind;

    /**
     * The two ints come first and mustDecode comes last, an order unlike the field order, so
     * positional calls must follow this signature.
     */
    public Clip(int samples, int sampleRate, String id, String file, String kind, boolean mustDecode) {
        this.id = id;
        this.file = file;
        this.samples = samples;
        this.sampleRate = sampleRate;
        this.mustDecode = mustDecode;
        this.kind = kind;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Clip)) {
            return false;
        }
        Clip clip = (Clip) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, clip.id)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.file, clip.file)) {
            return false;
        }
        if (this.samples != clip.samples) {
            return false;
        }
        if (this.sampleRate != clip.sampleRate) {
            return false;
        }
        if (this.mustDecode != clip.mustDecode) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.kind, clip.kind)) {
            return false;
        }
        return true;
    }

    /**
     * Folds id, file, samples, sampleRate and mustDecode through the Helpers steps, then adds
     * kind's hash. It calls hashCode on id and kind directly, so both must be non-null here, even
     * though equals tolerates nulls.
     */
    @Override
    public final int hashCode() {
        return this.kind.hashCode() + Helpers.hashBoolean(Helpers.hashInt(this.sampleRate, Helpers.hashInt(this.samples, Helpers.hashString(this.file, this.id.hashCode() * 31, 31), 31), 31), 31, this.mustDecode);
    }

    @Override
    public final String toString() {
        StringBuilder sb = Helpers.builderOf("Clip(id=", this.id, ", file=", this.file, ", samples=");
        Helpers.appendIntPair(sb, this.samples, ", sampleRate=", this.sampleRate, ", mustDecode=");
        sb.append(this.mustDecode);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(")");
        return sb.toString();
    }
}
