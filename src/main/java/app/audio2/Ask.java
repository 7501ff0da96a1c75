/*
 * Immutable value for one ask, made of a number, a kind string and a shown flag, with value
 * equality over all three.
 */
package app.audio2;

import kotlin.jvm.internal.Intrinsics;

public final class Ask {
    public final boolean shown;
    public final String kind;
    public final int number;

    public Ask(int number, String kind, boolean shown) {
        this.kind = kind;
        this.number = number;
        this.shown = shown;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof Ask) {
            Ask ask = (Ask)other;
            if (!Intrinsics.areEqual(this.kind, ask.kind)) return false;
            if (this.number != ask.number) return false;
            if (this.shown != ask.shown) return false;
        } else return false;
        return true;
    }

    /**
     * Mixes kind, number and shown in the same order that equals checks them, so equal asks get
     * equal hashes.
     */
    @Override
    public int hashCode() {
        int result = this.kind.hashCode();
        result = 31 * result + Integer.hashCode(this.number);
        result = 31 * result + Boolean.hashCode(this.shown);
        return result;
    }

    @Override
    public String toString() {
        return "Ask(kind=" + this.kind + ", number=" + this.number + ", shown=" + this.shown + ')';
    }
}
