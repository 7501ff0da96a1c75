/*
 * Immutable record of one take. It holds an id and day, an optional RecitedReport, a found flag
 * that can be unknown (null), the surah and first/last values, the recovered and context flags,
 * and a ties count. New records come from the masked constructor, from copy, which replaces the
 * fields a bitmask picks, or from withResult, which takes the match fields from a RecitedResult.
 * toMap flattens a record, including its report's outcome and per-ayah results, into nested
 * LinkedHashMaps with a fixed key order.
 */
package app.cloud;

import ai.quaroren.tajweedformer.core.RecitedResult;
import app.support2.SupportUtils;
import app.zenbenex.RecitedReport;
import app.zenbenex.ZenbenexResult;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TakeRecord {
    public final long id;
    public final long day;
    public final RecitedReport report;
    public final Boolean found;
    public final int surah;
    public final int first;
    public final int last;
    public final boolean recovered;
    public final boolean context;
    public final int ties;

    public TakeRecord(long id, long day, RecitedReport report, Boolean found, int surah, int first, int last, boolean recovered, boolean context, int ties) {
        this.id = id;
        this.day = day;
        this.report = report;
        this.found = found;
        this.surah = surah;
        this.first = first;
        this.last = last;
        this.recovered = recovered;
        this.context = context;
        this.ties = ties;
    }

    // Bit 8 of mask leaves found null; bit 128 leaves recovered false.
    public TakeRecord(long id, long day, Boolean found, int mask) {
        // Example: mask 0 keeps found and sets recovered true, while mask 136 (8 plus 128) gives
        // found null and recovered false. report is always null, the ints are 0 and context is
        // false.
        this(id, day, null,
                (mask & 8) != 0 ? null : found,
                0,
                0,
                0,
                (mask & 128) == 0,
                false,
                0);
    }

    // Each field whose bit is set in mask keeps the record's value; otherwise recovered becomes true.
    public static TakeRecord copy(TakeRecord record, long day, RecitedReport report, Boolean found, int surah,
                                  int first, int last, boolean context, int ties, int mask) {
        // id always comes from the record; no mask bit covers it.
        long id = record.id;
        // A clear bit takes the argument instead. Example: mask 1022 (bits 2 through 512) returns
        // a record equal to the original, while 1014 (1022 minus 8) replaces only found.
        long newDay = (mask & 2) != 0 ? record.day : day;
        RecitedReport newReport = (mask & 4) != 0 ? record.report : report;
        Boolean newFound = (mask & 8) != 0 ? record.found : found;
        int newSurah = (mask & 16) != 0 ? record.surah : surah;
        int newFirst = (mask & 32) != 0 ? record.first : first;
        int newLast = (mask & 64) != 0 ? record.last : last;
        // recovered has no argument, so a clear bit 128 always sets it to true.
        boolean newRecovered = (mask & 128) != 0 ? record.recovered : true;
        boolean newContext = (mask & 256) != 0 ? record.context : context;
        int newTies = (mask & 512) != 0 ? record.ties : ties;
        return new TakeRecord(id, newDay, newReport, newFound, newSurah, newFirst, newLast, newRecovered, newContext, newTies);
    }

    public LinkedHashMap toMap() {
        RecitedReport report = this.report;
        Map reportMap = null;
        if (report != null) {
            kotlin.Pair pair2 = new kotlin.Pair("surah", report.surah);
            kotlin.Pair pair22 = new kotlin.Pair("from", report.ayahFrom);
            kotlin.Pair pair23 = new kotlin.Pair("to", report.ayahTo);
            ZenbenexResult zenbenexResult = report.outcome;
            Object obj = null;
            if (zenbenexResult != null) {
                // outcome is converted only when present; a null outcome is written as null.
                obj = SupportUtils.resultToMap(zenbenexResult);
            }
            kotlin.Pair pair24 = new kotlin.Pair("outcome", obj);
            Iterable entrySet = report.perAyah.entrySet();
            // Sized from the per-ayah entry count, with at least 16 slots.
            int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(entrySet, 10));
            Map linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                // Ayah keys must be Numbers and are written as decimal strings, so 7 becomes the
                // key "7".
                Map.Entry entry = (Map.Entry) it.next();
                // Unlike outcome, per-ayah results are passed to SupportUtils.resultToMap without a null
                // check.
                linkedHashMap.put(String.valueOf(((Number) entry.getKey()).intValue()), SupportUtils.resultToMap((ZenbenexResult) entry.getValue()));
            }
            reportMap = kotlin.collections.MapsKt.linkedMapOf(pair2, pair22, pair23, pair24, new kotlin.Pair("per_ayah", (LinkedHashMap) linkedHashMap));
        }
        // A record without a report writes null under report, found may also be null, and id and
        // day are boxed as Longs.
        return (LinkedHashMap) kotlin.collections.MapsKt.linkedMapOf(
                new kotlin.Pair("id", this.id),
                new kotlin.Pair("day", this.day),
                new kotlin.Pair("report", reportMap),
                new kotlin.Pair("found", this.found),
                new kotlin.Pair("surah", this.surah),
                new kotlin.Pair("first", this.first),
                new kotlin.Pair("last", this.last),
                new kotlin.Pair("recovered", this.recovered),
                new kotlin.Pair("context", this.context),
                new kotlin.Pair("ties", this.ties));
    }

    public final TakeRecord withResult(RecitedResult recitedResult) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recitedResult, "r");
        boolean z = recitedResult.found;
        int i = recitedResult.surah;
        int i2 = recitedResult.first;
        int i3 = recitedResult.last;
        boolean z2 = recitedResult.context;
        int i4 = recitedResult.ties;
        long j = this.day;
        long j2 = recitedResult.day;
        // The result's day is used only when found is true and the day is above 0. Example: found
        // true with day 5 gives day 5, while found true with day 0, or found false with any day,
        // keeps this record's day.
        if (!z || j2 <= 0) j2 = j;
        // id, report and recovered are kept from this record; every other field comes from the
        // result.
        long j3 = this.id;
        long j4 = j2;
        RecitedReport recitedReport = this.report;
        Boolean bool = Boolean.valueOf(z);
        int i5 = i;
        int i6 = i2;
        int i7 = i3;
        boolean z3 = this.recovered;
        boolean z4 = z2;
        int i8 = i4;
        long j5 = j4;
        Boolean bool2 = bool;
        int i9 = i5;
        int i10 = i6;
        int i11 = i7;
        return new TakeRecord(j3, j5, recitedReport, bool2, i9, i10, i11, z3, z4, i8);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TakeRecord)) return false;
        TakeRecord other = (TakeRecord) o;
        if (this.id != other.id) return false;
        if (this.day != other.day) return false;
        // report and found are compared null-safely, and a null found differs from false.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.report, other.report)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.found, other.found)) return false;
        if (this.surah != other.surah) return false;
        if (this.first != other.first) return false;
        if (this.last != other.last) return false;
        if (this.recovered != other.recovered) return false;
        if (this.context != other.context) return false;
        if (this.ties != other.ties) return false;
        return true;
    }

    @Override public int hashCode() {
        int h = Long.hashCode(this.id);
        h = h * 31 + Long.hashCode(this.day);
        // A null report or found hashes as 0, and booleans hash as 1 or 0.
        h = h * 31 + (this.report == null ? 0 : this.report.hashCode());
        h = h * 31 + (this.found == null ? 0 : this.found.hashCode());
        h = h * 31 + this.surah;
        h = h * 31 + this.first;
        h = h * 31 + this.last;
        h = h * 31 + (this.recovered ? 1 : 0);
        h = h * 31 + (this.context ? 1 : 0);
        h = h * 31 + this.ties;
        return h;
    }

    @Override public String toString() {
        return "TakeRecord(id=" + this.id + ", day=" + this.day + ", report=" + this.report + ", found=" + this.found + ", surah=" + this.surah + ", " +
                "first=" + this.first + ", last=" + this.last + ", recovered=" + this.recovered + ", context=" + this.context + ", ties=" + this.ties + ")";
    }
}
