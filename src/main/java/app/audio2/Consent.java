/*
 * A prompt result tied to one PromptStage variant. It computes a boolean at most once through its
 * primary function and carries a replaceable close hook. evaluate claims the single run with
 * claimed and stores the answer in value. Equality and hashing look only at the variant.
 */
package app.audio2;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class Consent extends ProcessResult {
    public final PromptStage variant;
    public volatile Lambda primary;
    public final AtomicBoolean claimed;
    public volatile Lambda fallback;
    public volatile boolean value;

    public Consent(PromptStage variant, Function0 primary) {
        this.variant = variant;
        // primary is set to an always-true task first and then replaced by the argument, which
        // must be a Lambda or the cast throws. value reads true until evaluate has run.
        this.primary = ConsentTask.TRUE_A;
        this.claimed = new AtomicBoolean(false);
        this.value = true;
        // fallback starts as a task that only returns Unit, so close does nothing until another
        // hook is assigned.
        this.fallback = ConsentTask.UNIT_B;
        this.primary = (Lambda) primary;
    }

    /**
     * Only the first caller runs primary, and an exception counts as false. Because the method is
     * synchronized, concurrent callers wait and then read the stored value.
     */
    public final synchronized boolean evaluate() {
        if (this.claimed.compareAndSet(false, true)) {
            boolean result;
            try {
                result = (Boolean) ((Function0) this.primary).invoke();
            } catch (Exception e) {
                result = false;
            }
            this.value = result;
        }
        return this.value;
    }

    /** Closes the prompt's dialog or card through the hook its presenter installed. */
    public final void close() {
        ((kotlin.jvm.functions.Function0) this.fallback).invoke();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof Consent) {
            Consent consent = (Consent)other;
            // Consents with the same variant are equal whatever their hooks or evaluated value.
            return this.variant == consent.variant;
        } else return false;
    }

    @Override
    public int hashCode() {
        return this.variant.hashCode();
    }

    @Override
    public String toString() {
        return "Consent(variant=" + this.variant + ')';
    }
}
