/*
 * Immutable holder of thirteen settings, compared, hashed and printed by value across all of its
 * fields. The constructor rejects a null topK, heads, backend or engine. Every other reference
 * field may be null, and a null there equals only another null. The map and set are stored by
 * reference without copying, so changing them later alters equality and the hash of an options
 * object already used as a key.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreConfig;
import java.util.Map;
import java.util.Set;
import unnamed.Helpers;

public final class DecodeOptions {
    public final String context;
    public final String configContext;
    public final int sampleRate;
    public final int threads;
    public final int batch;
    /**
     * Boxed, so null is a third state; equals treats null, true and false as three distinct
     * values.
     */
    public final Boolean noPin;
    public final Map topK;
    public final Set heads;
    public final boolean allHeads;
    public final ComputeMode backend;
    public final CoreConfig accelerator;
    public final String soc;
    public final ContextFactory engine;

    /**
     * Only the four non-null checks run here; numeric fields take any int, including zero or
     * negatives.
     */
    public DecodeOptions(String context, String configContext, int sampleRate, int threads, int batch, Boolean noPin, Map topK, Set heads, boolean allHeads, ComputeMode backend, CoreConfig accelerator, String soc, ContextFactory engine) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(topK, "topK");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(heads, "heads");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(backend, "backend");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(engine, "engine");
        this.context = context;
        this.configContext = configContext;
        this.sampleRate = sampleRate;
        this.threads = threads;
        this.batch = batch;
        this.noPin = noPin;
        this.topK = topK;
        this.heads = heads;
        this.allHeads = allHeads;
        this.backend = backend;
        this.accelerator = accelerator;
        this.soc = soc;
        this.engine = engine;
    }

    /**
     * Compares fields in declaration order and returns at the first mismatch; Intrinsics.areEqual
     * lets two null fields count as equal.
     */
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DecodeOptions)) {
            return false;
        }
        final DecodeOptions options = (DecodeOptions)o;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.context, options.context)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.configContext, options.configContext)) {
            return false;
        }
        if (this.sampleRate != options.sampleRate) {
            return false;
        }
        if (this.threads != options.threads) {
            return false;
        }
        if (this.batch != options.batch) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.noPin, options.noPin)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.topK, options.topK)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.heads, options.heads)) {
            return false;
        }
        if (this.allHeads != options.allHeads) {
            return false;
        }
        // backend is compared by identity with != rather than through equals().
        if (this.backend != options.backend) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.accelerator, options.accelerator)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.soc, options.soc)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.engine, options.engine)) {
            return false;
        }
        return true;
    }

    /**
     * A 31-multiplier fold over the same fields equals uses, in the same order, so equal options
     * always hash alike, and a null field adds 0. For example, with context null and configContext
     * "a", the running value after two steps is (0*31 + 97)*31 = 3007.
     */
    public final int hashCode() {
        final int n = 0;
        final String context = this.context;
        int hashCode;
        if (context == null) {
            hashCode = 0;
        }
        else {
            hashCode = context.hashCode();
        }
        final int n1 = hashCode * 31;
        final String configContext = this.configContext;
        int hashCode2;
        if (configContext == null) {
            hashCode2 = 0;
        }
        else {
            hashCode2 = configContext.hashCode();
        }
        final int n2 = (n1 + hashCode2) * 31;
        // Helpers.hashInt folds sampleRate, threads and batch into the running value one after
        // another, each given the multiplier 31.
        final int withSampleRate = Helpers.hashInt(this.sampleRate, n2, 31);
        final int withThreads = Helpers.hashInt(this.threads, withSampleRate, 31);
        final int withBatch = Helpers.hashInt(this.batch, withThreads, 31);
        final Boolean noPin = this.noPin;
        int hashCode3;
        if (noPin == null) {
            hashCode3 = 0;
        }
        else {
            hashCode3 = noPin.hashCode();
        }
        final int n3 = (withBatch + hashCode3) * 31;
        final int n4 = (this.topK.hashCode() + n3) * 31;
        // heads joins the running value here before hashBoolean folds in allHeads.
        final int withAllHeads = Helpers.hashBoolean((this.heads.hashCode() + n4) * 31, 31, this.allHeads);
        final int n5 = (this.backend.hashCode() + withAllHeads) * 31;
        final CoreConfig accelerator = this.accelerator;
        int hashCode4;
        if (accelerator == null) {
            hashCode4 = 0;
        }
        else {
            hashCode4 = accelerator.hashCode();
        }
        final int n6 = (n5 + hashCode4) * 31;
        final String soc = this.soc;
        int hashCode5;
        if (soc == null) {
            // n is 0, so a null soc adds nothing, like the other null fields.
            hashCode5 = n;
        }
        else {
            hashCode5 = soc.hashCode();
        }
        final int n7 = (n6 + hashCode5) * 31;
        // engine is added last with no trailing multiply, which ends the fold.
        return this.engine.hashCode() + n7;
    }

    /**
     * Prints every field in declaration order after the prefix "Options("; null fields print as
     * "null".
     */
    public final String toString() {
        final StringBuilder sb = new StringBuilder("Options(context=");
        sb.append((Object)this.context);
        sb.append(", configContext=");
        sb.append((Object)this.configContext);
        sb.append(", sampleRate=");
        sb.append(this.sampleRate);
        sb.append(", threads=");
        sb.append(this.threads);
        sb.append(", batch=");
        sb.append(this.batch);
        sb.append(", noPin=");
        sb.append((Object)this.noPin);
        sb.append(", topK=");
        sb.append((Object)this.topK);
        sb.append(", heads=");
        sb.append((Object)this.heads);
        sb.append(", allHeads=");
        sb.append(this.allHeads);
        sb.append(", backend=");
        sb.append((Object)this.backend);
        sb.append(", accelerator=");
        sb.append((Object)this.accelerator);
        sb.append(", soc=");
        sb.append((Object)this.soc);
        sb.append(", engine=");
        sb.append((Object)this.engine);
        sb.append(')');
        return sb.toString();
    }
}
