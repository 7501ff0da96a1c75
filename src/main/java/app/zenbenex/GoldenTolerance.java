/*
 * Holds three allowed difference counts, for tokens, site flags and word flags, as an immutable
 * value with equality over all three.
 */
package app.zenbenex;

import unnamed.Helpers;

public final class GoldenTolerance {
    public final int siteFlagDiffs;
    public final int tokenDiffs;
    public final int wordFlagDiffs;

    /**
     * Arguments come in the order tokens, site flags, word flags, which differs from the field
     * declaration order, so positional callers must follow the constructor.
     */
    public GoldenTolerance(int tokenDiffs, int siteFlagDiffs, int wordFlagDiffs) {
        this.tokenDiffs = tokenDiffs;
        this.siteFlagDiffs = siteFlagDiffs;
        this.wordFlagDiffs = wordFlagDiffs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GoldenTolerance)) {
            return false;
        }
        GoldenTolerance goldenTolerance = (GoldenTolerance) obj;
        // Two tolerances are equal only when every one of the three counts matches.
        return this.tokenDiffs == goldenTolerance.tokenDiffs && this.siteFlagDiffs == goldenTolerance.siteFlagDiffs && this.wordFlagDiffs == goldenTolerance.wordFlagDiffs;
    }

    public final int hashCode() {
        return Integer.hashCode(this.wordFlagDiffs) + Helpers.hashInt(this.siteFlagDiffs, Integer.hashCode(this.tokenDiffs) * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("GoldenTolerance(tokenDiffs=");
        sb.append(this.tokenDiffs);
        sb.append(", siteFlagDiffs=");
        sb.append(this.siteFlagDiffs);
        sb.append(", wordFlagDiffs=");
        return Helpers.appendIntAndBuild(this.wordFlagDiffs, ")", sb);
    }
}
