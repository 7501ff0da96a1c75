/*
 * Immutable value describing one promoted model load: SoC, build and context strings, whether
 * promotion happened, where and why it failed, and timing figures. The constructor takes a bit
 * mask that forces chosen fields to their defaults. equals, hashCode and toString all cover the
 * same twelve fields.
 */
package ai.quaroren.tajweedformer.core;

import java.util.Objects;

/**
 * Outcome of a promoted model load: the SoC, the build, the context, where
 * and why it failed, and timings.
 */
public final class PromotionInfo {
    public final String soc;

    public final String build;

    public final String context;

    public final boolean promoted;

    public final String failedAt;

    public final String reason;

    public final String detail;

    public final Double compileMs;

    public final boolean failover;

    public final String version;

    public final Double acceleratorMs;

    public final Double cpuMs;

    /**
     * Bits set in {@code defaults} leave the matching argument at its
     * default: null, or true for {@code failover}.
     */
    public PromotionInfo(
            String soc,
            String build,
            String context,
            boolean promoted,
            String failedAt,
            String reason,
            String detail,
            Double compileMs,
            String version,
            Double acceleratorMs,
            Double cpuMs,
            int defaults
    ) {

        // These three are required, and a null argument throws NullPointerException with the given
        // message.
        this.soc = Objects.requireNonNull(soc, "soc must not be null");
        this.build = Objects.requireNonNull(build, "build must not be null");
        this.context = Objects.requireNonNull(context, "context must not be null");
        this.promoted = promoted;
        // Bit 0x10 forces failedAt to null whatever was passed.
        this.failedAt = (defaults & 0x10) != 0 ? null : failedAt;
        // No mask bit applies to reason, detail or version, so each is stored exactly as passed.
        this.reason = reason;
        this.detail = detail;
        // Bit 0x80 forces compileMs to null.
        this.compileMs = (defaults & 0x80) != 0 ? null : compileMs;
        // The constructor takes no failover argument. The field is true when bit 0x100 is clear
        // and false when it is set, so defaults 0x110 gives failedAt null and failover false.
        this.failover = (defaults & 0x100) == 0;
        this.version = version;
        // Bits 0x400 and 0x800 null the two timings separately. For example, defaults 0xC00 nulls
        // both, and 0x400 keeps only cpuMs.
        this.acceleratorMs = (defaults & 0x400) != 0 ? null : acceleratorMs;
        this.cpuMs = (defaults & 0x800) != 0 ? null : cpuMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof PromotionInfo))
            return false;
        PromotionInfo other = (PromotionInfo) o;
        // The timings are compared with Double.equals, so NaN equals NaN but 0.0 does not equal
        // -0.0.
        return Objects.equals(soc, other.soc)
                && Objects.equals(build, other.build)
                && Objects.equals(context, other.context)
                && promoted == other.promoted
                && Objects.equals(failedAt, other.failedAt)
                && Objects.equals(reason, other.reason)
                && Objects.equals(detail, other.detail)
                && Objects.equals(compileMs, other.compileMs)
                && failover == other.failover
                && Objects.equals(version, other.version)
                && Objects.equals(acceleratorMs, other.acceleratorMs)
                && Objects.equals(cpuMs, other.cpuMs);
    }

    @Override
    public int hashCode() {
        // Each field is folded in as (result + fieldHash) * 31, with a null field counting 0. The
        // last field is added without the final multiply.
        int result = soc.hashCode() * 31;
        result = (result + build.hashCode()) * 31;
        result = (result + context.hashCode()) * 31;
        result = (result + Boolean.hashCode(promoted)) * 31;
        result = (result + (failedAt == null ? 0 : failedAt.hashCode())) * 31;
        result = (result + (reason == null ? 0 : reason.hashCode())) * 31;
        result = (result + (detail == null ? 0 : detail.hashCode())) * 31;
        result = (result + (compileMs == null ? 0 : compileMs.hashCode())) * 31;
        result = (result + Boolean.hashCode(failover)) * 31;
        result = (result + (version == null ? 0 : version.hashCode())) * 31;
        result = (result + (acceleratorMs == null ? 0 : acceleratorMs.hashCode())) * 31;
        return result + (cpuMs == null ? 0 : cpuMs.hashCode());
    }

    @Override
    public String toString() {
        // Null fields print as the text "null".
        return new StringBuilder("PromotionInfo(soc=").append(soc)
                .append(", build=").append(build)
                .append(", context=").append(context)
                .append(", promoted=").append(promoted)
                .append(", failedAt=").append(failedAt)
                .append(", reason=").append(reason)
                .append(", detail=").append(detail)
                .append(", compileMs=").append(compileMs)
                .append(", failover=").append(failover)
                .append(", version=").append(version)
                .append(", acceleratorMs=").append(acceleratorMs)
                .append(", cpuMs=").append(cpuMs)
                .append(")").toString();
    }
}
