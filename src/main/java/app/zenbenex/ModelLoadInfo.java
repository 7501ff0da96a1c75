/*
 * Immutable record of one model load: revision, context, backend, load time in milliseconds, a
 * cold flag and a soc string. It is compared and hashed by value over all six fields, and only
 * revision is required to be non-null.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Helpers;

public final class ModelLoadInfo {
    public final String revision;
    public final String context;
    public final Backend backend;
    public final double loadMs;
    public final boolean cold;
    public final String soc;

    public ModelLoadInfo(String revision, String context, Backend backend, double loadMs, boolean cold, String soc) {
        Intrinsics.checkNotNullParameter(revision, "revision");
        this.revision = revision;
        this.context = context;
        this.backend = backend;
        this.loadMs = loadMs;
        this.cold = cold;
        this.soc = soc;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ModelLoadInfo)) {
            return false;
        }
        ModelLoadInfo modelLoadInfo = (ModelLoadInfo) obj;
        // loadMs goes through Double.compare, so two NaN times count as equal and 0.0 differs from
        // -0.0, in step with Double.hashCode.
        return Intrinsics.areEqual(this.revision, modelLoadInfo.revision) && Intrinsics.areEqual(this.context, modelLoadInfo.context) && this.backend == modelLoadInfo.backend && Double.compare(this.loadMs, modelLoadInfo.loadMs) == 0 && this.cold == modelLoadInfo.cold && Intrinsics.areEqual(this.soc, modelLoadInfo.soc);
    }

    public final int hashCode() {
        int hashCode = this.revision.hashCode() * 31;
        // A null backend or soc adds 0 instead of throwing, while revision is dereferenced
        // directly.
        int hashCode2 = ((this.backend == null ? 0 : this.backend.hashCode()) + Helpers.hashString(this.context, hashCode, 31)) * 31;
        int h = Helpers.hashBoolean((Double.hashCode(this.loadMs) + hashCode2) * 31, 31, this.cold);
        String soc = this.soc;
        return h + (soc == null ? 0 : soc.hashCode());
    }

    @Override
    public final String toString() {
        // loadMs appears under the label "ms".
        return "ModelLoadInfo(revision=" + this.revision + ", context=" + this.context + ", backend=" + this.backend + ", ms=" + this.loadMs + ", cold=" + this.cold + ", soc=" + this.soc + ")";
    }
}
