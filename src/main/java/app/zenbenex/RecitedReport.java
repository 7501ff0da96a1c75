/*
 * Immutable result for a recited span of one surah, from ayahFrom to ayahTo, pairing the overall
 * outcome with a per-ayah map, with field-wise equals, hashCode and toString.
 */
package app.zenbenex;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Helpers;

public final class RecitedReport {
    public final ZenbenexResult outcome;
    public final int ayahTo;
    public final Map perAyah;
    public final int surah;
    public final int ayahFrom;

    /**
     * Argument order is surah, ayahFrom, ayahTo, outcome, perAyah; the ints are stored without
     * range checks, so ayahFrom may exceed ayahTo.
     */
    public RecitedReport(int i, int i2, int i3, ZenbenexResult result, Map map) {
        this.surah = i;
        this.ayahFrom = i2;
        this.ayahTo = i3;
        this.outcome = result;
        this.perAyah = map;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecitedReport)) {
            return false;
        }
        RecitedReport recitedReport = (RecitedReport) obj;
        if (this.surah != recitedReport.surah) {
            return false;
        }
        if (this.ayahFrom != recitedReport.ayahFrom) {
            return false;
        }
        if (this.ayahTo != recitedReport.ayahTo) {
            return false;
        }
        if (!Intrinsics.areEqual(this.outcome, recitedReport.outcome)) {
            return false;
        }
        // The maps compare by Map.equals, so reports with equal entries match even when the maps
        // are different instances or types.
        if (!Intrinsics.areEqual(this.perAyah, recitedReport.perAyah)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = Integer.hashCode(this.surah) * 31;
        int d = Helpers.hashInt(this.ayahFrom, hashCode, 31);
        int d1 = Helpers.hashInt(this.ayahTo, d, 31);
        // A null outcome hashes as 0, matching equals, which treats two null outcomes as equal
        // through Intrinsics.areEqual.
        int i = (d1 + (this.outcome == null ? 0 : this.outcome.hashCode())) * 31;
        return this.perAyah.hashCode() + i;
    }

    public final String toString() {
        return "RecitedReport(surah=" + this.surah + ", ayahFrom=" + this.ayahFrom + ", ayahTo=" + this.ayahTo + ", outcome=" + this.outcome + ", perAyah=" + this.perAyah + ")";
    }
}
