/*
 * Immutable snapshot of app state: a take count, recited milliseconds, an asked flag, a take-open
 * flag and an optional Ask. It uses value equality over all five fields. copy builds a changed
 * snapshot, and a bit mask chooses which fields keep their old values.
 */
package app.audio2;

import kotlin.jvm.internal.Intrinsics;

public final class AppState {
    public final Ask ask;
    public final boolean takeOpen;
    public final int takes;
    public final long recitedMs;
    public final boolean asked;

    public AppState(int takes, long recitedMs, boolean asked, boolean takeOpen, Ask ask) {
        this.takes = takes;
        this.recitedMs = recitedMs;
        this.asked = asked;
        this.takeOpen = takeOpen;
        this.ask = ask;
    }

    /**
     * A set mask bit keeps the old field (1 takes, 2 recitedMs, 4 asked, 8 takeOpen, 0x10 ask),
     * and a clear bit uses the argument. asked has no argument, so a clear bit 4 forces it to
     * true. Example: mask 0x1E with takes 3 changes only takes, to 3.
     */
    public static AppState copy(AppState state, int takes, long recited, boolean takeOpen, Ask ask, int mask) {
        return new AppState(
                (mask & 1) != 0 ? state.takes : takes,
                (mask & 2) != 0 ? state.recitedMs : recited,
                (mask & 4) != 0 ? state.asked : true,
                (mask & 8) != 0 ? state.takeOpen : takeOpen,
                (mask & 0x10) != 0 ? state.ask : ask
        );
    }

    /**
     * Starting state: zero takes, zero recited time, not asked, no take open and no ask.
     */
    public AppState() {
        this(0, 0L, false, false, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof AppState) {
            AppState state = (AppState)other;
            if (this.takes != state.takes) return false;
            if (this.recitedMs != state.recitedMs) return false;
            if (this.asked != state.asked) return false;
            if (this.takeOpen != state.takeOpen) return false;
            if (!Intrinsics.areEqual(this.ask, state.ask)) return false;
        } else return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.takes);
        result = 31 * result + Long.hashCode(this.recitedMs);
        result = 31 * result + Boolean.hashCode(this.asked);
        result = 31 * result + Boolean.hashCode(this.takeOpen);
        // A null ask adds 0, which is consistent with equals treating two null asks as equal.
        result = 31 * result + (this.ask == null ? 0 : this.ask.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "App(takes=" + this.takes + ", recitedMs=" + this.recitedMs + ", asked=" + this.asked + ", " + "takeOpen=" + this.takeOpen + ", ask=" + this.ask + ')';
    }
}
