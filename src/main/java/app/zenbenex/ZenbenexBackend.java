/*
 * Value type for a compute-backend choice: the backend, a name, a pipeline tier and an optional
 * label. Both shared constants use the CPU backend and the name "cpu". FAILOVER differs from CPU
 * by the DEMOTED tier and the "failover" label. equals, hashCode and toString all use the same
 * four fields, so equal instances hash alike.
 */
package app.zenbenex;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class ZenbenexBackend {
    public final ComputeBackend backend;

    public final String name;

    /**
     * Optional. When null, toString leaves it out, and equals treats two nulls as equal.
     */
    public final String halfPrecision;

    public final PipelineStage tier;

    public static final ZenbenexBackend CPU = new ZenbenexBackend(ComputeBackend.CPU, "cpu", PipelineStage.CPU, null);

    public static final ZenbenexBackend FAILOVER = new ZenbenexBackend(ComputeBackend.CPU, "cpu",
            PipelineStage.DEMOTED, "failover");

    public ZenbenexBackend(ComputeBackend backend, String name, PipelineStage path,
                          String str) {
        // Only name is null-checked here. backend and tier must also be non-null for toString,
        // which calls name() on both.
        Intrinsics.checkNotNullParameter(name, "name");
        this.backend = backend;
        this.name = name;
        this.tier = path;
        this.halfPrecision = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ZenbenexBackend) {
            ZenbenexBackend t = (ZenbenexBackend) obj;
            // backend and tier are compared with ==, so they must be the same constants. name and
            // the label use null-tolerant equality.
            if (t.backend == this.backend && Intrinsics.areEqual(t.name, this.name) && t.tier == this.tier && Intrinsics.areEqual(t.halfPrecision, this.halfPrecision)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object[] arrM = new Object[]{this.backend, this.name, this.tier, this.halfPrecision};
        // Hashing the four fields as a list keeps the hash consistent with equals and tolerates a
        // null label.
        return CollectionsKt.listOf(arrM).hashCode();
    }

    @Override
    public final String toString() {
        String str = this.backend.name();
        // Locale.ROOT keeps the lowercasing independent of the device locale. CPU prints as
        // "ZenbenexBackend(cpu, cpu, cpu)".
        Locale locale = Locale.ROOT;
        String lowerBackend = str.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerBackend, "toLowerCase(...)");
        String lowerTier = this.tier.name().toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerTier, "toLowerCase(...)");
        StringBuilder stringBuilderD = new StringBuilder("ZenbenexBackend(").append(lowerBackend).append(", ").append(this.name).append(", ");
        stringBuilderD.append(lowerTier);
        String halfPrecision = this.halfPrecision;
        Object objConcat = "";
        // A null halfPrecision adds nothing. FAILOVER prints as "ZenbenexBackend(cpu, cpu, demoted,
        // failover)".
        if (halfPrecision != null && (objConcat = ", ".concat(halfPrecision)) == null) {
            objConcat = "";
        }
        stringBuilderD.append(objConcat);
        stringBuilderD.append(")");
        return stringBuilderD.toString();
    }
}
