/*
 * Immutable value pairing the action the consent policy chose with an optional reason and the
 * resulting ConsentState; SharingManager writes that state back into its store and reacts to the
 * action and the reason.
 */
package app.audio2;

import kotlin.jvm.internal.Intrinsics;

/** What the consent policy decided for an event, and the state it leads to. */
public final class Decision {
    public final String action;
    public final String why;
    public final ConsentState state;

    public Decision(String action, String why, ConsentState state) {
        this.action = action;
        this.why = why;
        this.state = state;
    }

    /**
     * Equality compares all three fields null-safely, so two decisions with a null reason are
     * equal when the rest match.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Decision)) {
            return false;
        }
        Decision decision = (Decision) other;
        if (!Intrinsics.areEqual(this.action, decision.action)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.why, decision.why)) {
            return false;
        }
        return Intrinsics.areEqual(this.state, decision.state);
    }

    /**
     * Fields are combined in declaration order with the multiply-by-31 chain, and a null why
     * counts as 0 so equal decisions hash alike.
     */
    @Override
    public final int hashCode() {
        int result = this.action.hashCode();
        result = result * 31 + (this.why == null ? 0 : why.hashCode());
        result = result * 31 + this.state.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Decision(action=" + this.action + ", why=" + this.why + ", state=" + this.state + ")";
    }
}
