/*
 * Holds six immutable values: a minimum session count and a minimum hour count for the first ask,
 * lists of re-ask days and re-ask sessions, a minimum good-session length in seconds, and an ask
 * cap. Equality, hashing and toString cover every field, with the lists compared by contents.
 */
package app.audio2;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class Config {
    /**
     * Lists are compared element by element in order, so the same numbers in a different order
     * make a different config.
     */
    public final List<Integer> reaskSessions;
    public final int maxAsks;
    public final int firstMinSessions;
    public final int goodSessionMinS;
    public final int firstMinHours;
    public final List<Integer> reaskDays;

    public Config(int firstMinSessions, int firstMinHours, List<Integer> reaskDays, List<Integer> reaskSessions, int goodSessionMinS, int maxAsks) {
        // Both lists are required and a null one throws here. The references are stored as given,
        // so later changes to those lists show through this config.
        Intrinsics.checkNotNullParameter(reaskDays, "reaskDays");
        Intrinsics.checkNotNullParameter(reaskSessions, "reaskSessions");
        this.firstMinSessions = firstMinSessions;
        this.firstMinHours = firstMinHours;
        this.reaskDays = reaskDays;
        this.reaskSessions = reaskSessions;
        this.goodSessionMinS = goodSessionMinS;
        this.maxAsks = maxAsks;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof Config) {
            Config config = (Config)other;
            if (this.firstMinSessions != config.firstMinSessions) return false;
            if (this.firstMinHours != config.firstMinHours) return false;
            if (!Intrinsics.areEqual(this.reaskDays, config.reaskDays)) return false;
            if (!Intrinsics.areEqual(this.reaskSessions, config.reaskSessions)) return false;
            if (this.goodSessionMinS != config.goodSessionMinS) return false;
            if (this.maxAsks != config.maxAsks) return false;
        } else return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.firstMinSessions);
        result = 31 * result + Integer.hashCode(this.firstMinHours);
        // List hashCode depends on element order, which matches the order-sensitive list
        // comparison in equals.
        result = 31 * result + this.reaskDays.hashCode();
        result = 31 * result + this.reaskSessions.hashCode();
        result = 31 * result + Integer.hashCode(this.goodSessionMinS);
        result = 31 * result + Integer.hashCode(this.maxAsks);
        return result;
    }

    @Override
    public String toString() {
        return "Config(firstMinSessions=" + this.firstMinSessions + ", firstMinHours=" + this.firstMinHours + ", " + "reaskDays=" + this.reaskDays + ", reaskSessions=" + this.reaskSessions + ", goodSessionMinS=" + this.goodSessionMinS + ", " + "maxAsks=" + this.maxAsks + ')';
    }
}
