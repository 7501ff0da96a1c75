/*
 * Runs one of three callbacks chosen by kind, and context, holder and target are cast to different
 * types in each. Kind 0 takes a label, lists the build's parts, asks DownloadManager to load the
 * build and returns its result; on DownloadFailedException it builds a more detailed exception and
 * rethrows it unchecked. Kind 1 takes a Page and, once per take id, adds the take's ayah, juz,
 * repeat, health, judged, weekly and trend figures to the page's ReadingStats, then persists
 * through the DailyStore and sets the holder flag. Any other kind records error and score samples
 * into histograms on both the page and the store.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CallbackDispatch;
import ai.quaroren.tajweedformer.core.ModelInstaller;
import app.cloud.HistogramBuckets;
import app.cloud.CohortKey;
import app.cloud.DailyStore;
import app.cloud.FirstSeenState;
import app.cloud.Page;
import app.cloud.ReportCodec;
import app.cloud.ReadingStats;
import app.cloud.TakeRecord;
import app.cloud.UsageStats;
import b.DownloadManager;
import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import unnamed.Helpers;

// Kind 0 loads a build, kind 1 folds a take into the page statistics,
// any other kind records histogram samples.
public final class ReviewTask extends Lambda implements Function1 {
    /**
     * No check is made on this value, so anything other than 0 or 1 runs the histogram branch.
     */
    public final int kind;
    /**
     * Kind 0 casts them to ModelClient, DownloadManager and ModelInstaller; kind 1 to TakeRecord,
     * Ref.BooleanRef and DailyStore; the default branch to DailyStore, an array of error samples
     * and a nullable array of score samples.
     */
    public final Object context, holder, target;

    public ReviewTask(Object context, Object holder, Object target, int kind) {
        // Arity 1, matching the single argument of invoke.
        super(1);
        this.kind = kind;
        this.context = context;
        this.holder = holder;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                String ayahLabel = (String) arg;
                ModelClient config = (ModelClient) context;
                DownloadManager downloadManager = (DownloadManager) holder;
                ModelInstaller installer = (ModelInstaller) target;
                // Stays empty when listing throws, so the failure path below still has a
                // collection to scan and sum.
                Collection<FileEntry> afterParts = Collections.EMPTY_LIST;
                try {
                    // Listed before loading, so the part sizes and paths are still known if the
                    // load fails.
                    Collection baseParts = downloadManager.listFiles(installer, ayahLabel);
                    afterParts = baseParts;
                } catch (Exception e) {
                    // no parts are known then
                }
                // Passed into the load through CallbackDispatch; it is read only in the catch
                // block, where true selects "partial".
                Ref.BooleanRef stateChanged = new Ref.BooleanRef();
                try {
                    // lets the checked exception of the Kotlin call below be caught
                    if (false) {
                        throw (DownloadFailedException) null;
                    }
                    return downloadManager.loadBuild(installer, ayahLabel, config.cancelToken, new CallbackDispatch(7, stateChanged), true);
                } catch (DownloadFailedException e) {
                    DetailedException wrappedDownloadFailure;
                    // A verification I/O cause becomes NetworkNotPermittedException and skips the
                    // state and size work.
                    if (e.getCause() instanceof VerificationIOException) {
                        wrappedDownloadFailure = new NetworkNotPermittedException(e);
                    } else {
                        String state = stateChanged.element ? "partial" : "none";
                        long sent = 0;
                        // When the flag was not set, the cache directory is searched for a
                        // "<prefix><path>.part" file for each listed part; the first that exists
                        // with nonzero length marks the state "partial" and ends the search.
                        if (!stateChanged.element) {
                            Collection<FileEntry> list = afterParts;
                            if (!list.isEmpty()) {
                                Iterator<FileEntry> iterator = list.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        break;
                                    }
                                    FileEntry afterPart = iterator.next();
                                    ResumableDownloader resolver = downloadManager.getResolver();
                                    File file = new File(resolver.cacheDir, Helpers.concatTriple(ResumableDownloader.pathPrefix(afterPart), afterPart.path, ".part"));
                                    if (file.isFile() && file.length() > 0) {
                                        state = "partial";
                                        break;
                                    }
                                }
                            }
                        }
                        // Sums the sizes of every listed part, whatever the state; parts of 10 and
                        // 30 bytes give 40.
                        for (FileEntry part : afterParts) {
                            sent += part.getSize();
                        }
                        wrappedDownloadFailure = config.mapDownloadError(e, state, sent);
                    }
                    // sneakyThrow never returns; the outer throw only ends this case for the type
                    // checker.
                    throw sneakyThrow(wrappedDownloadFailure);
                }
            }
            case 1: {
                Page record = (Page) arg;
                // A take id already in recitedIds was counted before, so only the holder flag is
                // set and the page stays unchanged, which makes repeated calls for one take
                // harmless.
                if (record.reading.recitedIds.contains(((TakeRecord) context).id)) {
                    ((Ref.BooleanRef) holder).element = true;
                } else {
                    TakeRecord record2 = (TakeRecord) context;
                    RecitedReport report = record2.report;
                    // Only Boolean.TRUE counts; null and false both go to the else branch.
                    boolean found = Intrinsics.areEqual(record2.found, Boolean.TRUE);
                    if (found) {
                        // The range is inclusive: first 5 and last 7 add 3.
                        record.ayahs += ((TakeRecord) context).last - ((TakeRecord) context).first + 1;
                        record.surahAyahs[((TakeRecord) context).surah] += ((TakeRecord) context).last - ((TakeRecord) context).first + 1;
                        int i = ((TakeRecord) context).first;
                        int i2 = ((TakeRecord) context).last;
                        // Walks each ayah from first to last; breaking when i equals i2, before
                        // the increment, keeps i from overflowing at Integer.MAX_VALUE.
                        if (i <= i2) {
                            while (true) {
                                // The store's emptyFactory, asked with a metric name, switches
                                // each optional counter here and below; juz counting also needs
                                // ties to be 0.
                                if (((TakeRecord) context).ties == 0 && (Boolean) ((Function1) ((DailyStore) target).emptyFactory).invoke("juz")) {
                                    int[] juzCounts = record.reading.juz;
                                    int surah = ((TakeRecord) context).surah;
                                    Pair[] juzStarts = ReportCodec.pairTable;
                                    // the last juz that starts at or before this ayah
                                    int juz = 1;
                                    // Reads exactly 30 table entries without stopping early, so
                                    // the last entry whose start is at or before this surah and
                                    // ayah sets juz, which ends in the range 1 to 30.
                                    for (int index = 0; index < 30; index++) {
                                        Pair start = juzStarts[index];
                                        if (surah > ((Number) start.getFirst()).intValue() || surah == ((Number) start.getFirst()).intValue()
                                                && i >= ((Number) start.getSecond()).intValue()) {
                                            juz = index + 1;
                                        }
                                    }
                                    juzCounts[juz]++;
                                }
                                // Key is surah*1000+ayah, so surah 2 ayah 255 gives 2255; add
                                // returns false for a key already seen, which counts a repeat.
                                // Keys stay distinct only while ayah numbers are below 1000.
                                if (!((DailyStore) target).seenKeys.add((((TakeRecord) context).surah * 1000) + i) && ((TakeRecord) context).ties == 0 && (Boolean) ((Function1) ((DailyStore) target).emptyFactory).invoke("repeats")) {
                                    record.reading.repeatAyahs++;
                                }
                                if (i == i2) {
                                    break;
                                }
                                i++;
                            }
                        }
                        // Health tags are counted for found takes only through this branch;
                        // unfound takes tag "app" or "none" below.
                        if ((Boolean) ((Function1) ((DailyStore) target).emptyFactory).invoke("health")) {
                            ReadingStats.bump(record.reading.recitedTakes, "measured", 1);
                            TakeRecord record4 = (TakeRecord) context;
                            if (record4.context) {
                                ReadingStats.bump(record.reading.recitedTakes, "context", 1);
                            }
                        }
                    } else {
                        // A take not found but carrying a report credits the report's surah and
                        // inclusive ayah range to the app counters instead.
                        if (report != null) {
                            ReadingStats readingStats2 = record.reading;
                            readingStats2.appAyahs = (report.ayahTo - report.ayahFrom) + 1 + readingStats2.appAyahs;
                            readingStats2.appSurah[report.surah] = (report.ayahTo - report.ayahFrom) + 1 + readingStats2.appSurah[report.surah];
                            if ((Boolean) ((Function1) ((DailyStore) target).emptyFactory).invoke("health")) {
                                ReadingStats.bump(record.reading.recitedTakes, "app", 1);
                            }
                        } else if ((Boolean) ((Function1) ((DailyStore) target).emptyFactory).invoke("health")) {
                            ReadingStats.bump(record.reading.recitedTakes, "none", 1);
                        }
                    }
                    TakeRecord recordC = (TakeRecord) context;
                    if (recordC.recovered && (Boolean) ((Function1) ((DailyStore) target).emptyFactory).invoke("health")) {
                        ReadingStats.bump(record.reading.recitedTakes, "recovered", 1);
                    }
                    // The judged block needs a report holding an overall outcome or at least one
                    // per-ayah result, and the "judged" switch on.
                    if (report != null && ((report.outcome != null || !report.perAyah.isEmpty()) && (Boolean) ((Function1) ((DailyStore) target).emptyFactory).invoke("judged"))) {
                        DailyStore store = (DailyStore) target;
                        TakeRecord record7 = (TakeRecord) context;
                        // A found take is judged over its own surah and range; otherwise the
                        // report's surah and range are used. From here on, max holds that surah
                        // number.
                        Pair<Integer, IntRange> c = found ? new Pair<>(record7.surah, new IntRange(record7.first, record7.last)) : new Pair<>(report.surah, new IntRange(report.ayahFrom, report.ayahTo));
                        int max = c.getFirst().intValue();
                        IntRange range = c.getSecond();
                        FirstSeenState store2 = store.firstSeenState();
                        long j = record7.day;
                        Long firstWeek = store2.firstWeek;
                        // Days since the first recorded week; with no first week, no tenure bucket
                        // is kept.
                        Long jLongValue = firstWeek != null ? j - firstWeek.longValue() : null;
                        String branchC = null;
                        if (jLongValue != null) {
                            long j2 = jLongValue.longValue();
                            List list2 = ReadingStats.tenureOrder;
                            // For example, 10 days gives "w2_4" and 100 days gives "later".
                            branchC = j2 < 7 ? "w1" : j2 < 28 ? "w2_4" : j2 < 90 ? "m2_3" : "later";
                        }
                        int i3 = range.getFirst();
                        int i4 = range.getLast();
                        int checked = 0;
                        int correctCount = 0;
                        if (i3 <= i4) {
                            while (true) {
                                ZenbenexResult ayah2 = null;
                                // Per-ayah results are looked up only when the take was not found
                                // or its surah matches the report's; otherwise, or when missing,
                                // the overall outcome stands in.
                                if (!found || max == report.surah) {
                                    ayah2 = (ZenbenexResult) report.perAyah.get(Integer.valueOf(i3));
                                }
                                if (ayah2 == null) {
                                    ZenbenexResult finalHit = report.outcome;
                                    if (finalHit != null) {
                                        ayah2 = finalHit;
                                    }
                                }
                                if (ayah2 != null) {
                                    boolean v = ayah2.correct;
                                    // Negating the key keeps judged ayahs apart from the repeat
                                    // keys above: surah 2 ayah 255 gives -2255.
                                    boolean isFirstSeen = store.seenKeys.add(0 - ((max * 1000) + i3));
                                    ReadingStats readingStats3 = record.reading;
                                    LinkedHashMap counters = readingStats3.judged;
                                    ReadingStats.bump(counters, "ayahs", 1);
                                    ReadingStats.bump(counters, v ? "correct" : "incorrect", 1);
                                    Number mistakes = ayah2.mistakes;
                                    if (mistakes != null) {
                                        int n = mistakes.intValue();
                                        ReadingStats.bump(counters, "mistakes", n);
                                    }
                                    ReadingStats.bump(counters, isFirstSeen ? "first" : "repeat", 1);
                                    if (v) {
                                        ReadingStats.bump(counters, isFirstSeen ? "first_correct" : "repeat_correct", 1);
                                    }
                                    if (found) {
                                        ReadingStats.bump(counters, "measured", 1);
                                    }
                                    // Surah numbers outside 1 to 114 are still counted in judged
                                    // but do not index the per-surah arrays.
                                    if (1 <= max && max < 115) {
                                        int[] perSurah = readingStats3.judgedSurah;
                                        perSurah[max] = perSurah[max] + 1;
                                        if (v) {
                                            int[] perSurahCorrect = readingStats3.correctSurah;
                                            perSurahCorrect[max] = perSurahCorrect[max] + 1;
                                        }
                                    }
                                    // Each tenure bucket holds {judged, correct}.
                                    if (branchC != null) {
                                        LinkedHashMap retention = readingStats3.tenure;
                                        String segment = branchC;
                                        Object obj = retention.get(segment);
                                        if (obj == null) {
                                            obj = new int[2];
                                            retention.put(segment, obj);
                                        }
                                        int[] counts = (int[]) obj;
                                        counts[0] = counts[0] + 1;
                                        if (v) {
                                            counts[1] = counts[1] + 1;
                                        }
                                    }
                                    checked++;
                                    if (v) {
                                        correctCount++;
                                    } else {
                                        // Rules of an incorrect ayah are tallied in both
                                        // ruleChecks and ruleFlags; a rule not yet in dayRules is
                                        // admitted only while dayRules holds fewer than 32
                                        // entries, while rules already present are always counted.
                                        Iterator<String> it2 = ((List<String>) ayah2.rules).iterator();
                                        while (it2.hasNext()) {
                                            String str = it2.next();
                                            if (record.dayRules.contains(str) || record.dayRules.size() < 32) {
                                                record.dayRules.add(str);
                                                LinkedHashMap errorWords = record.ruleChecks;
                                                Integer wordCount = (Integer) errorWords.get(str);
                                                if (wordCount == null) {
                                                    wordCount = 0;
                                                }
                                                errorWords.put(str, wordCount + 1);
                                                LinkedHashMap errorAyah = record.ruleFlags;
                                                Integer ayahCount = (Integer) errorAyah.get(str);
                                                if (ayahCount == null) {
                                                    ayahCount = 0;
                                                }
                                                errorAyah.put(str, ayahCount + 1);
                                            }
                                        }
                                    }
                                }
                                if (i3 == i4) {
                                    break;
                                }
                                i3++;
                            }
                        }
                        // Counts per-ayah keys outside the judged range, or every key when the
                        // surahs differ: range 5 to 7 with keys 4, 5 and 9 gives 2. A count that
                        // wraps past Integer.MAX_VALUE throws.
                        if (found) {
                            ReadingStats statsC2 = record.reading;
                            Set<Integer> keys = report.perAyah.keySet();
                            int first = range.getFirst();
                            int overlap = 0;
                            if (!(keys instanceof Collection) || !keys.isEmpty()) {
                                Iterator<Integer> it3 = keys.iterator();
                                while (it3.hasNext()) {
                                    int n2 = it3.next().intValue();
                                    if (n2 > i4 || first > n2 || max != report.surah) {
                                        overlap++;
                                        if (overlap < 0) {
                                            CollectionsKt.throwCountOverflow();
                                            throw null;
                                        }
                                    }
                                }
                            }
                            if (overlap > 0) {
                                ReadingStats.bump(statsC2.judged, "unpaired", overlap);
                            }
                        }
                        FirstSeenState store3 = store.firstSeenState();
                        int iteratorA = checked;
                        int correctA = correctCount;
                        // Monday on or before the take's day, so a Wednesday maps two days back.
                        long jEpochDay = LocalDate.ofEpochDay(j).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toEpochDay();
                        TreeMap weeks = store3.weeks;
                        Object obj2 = weeks.get(Long.valueOf(jEpochDay));
                        if (obj2 == null) {
                            obj2 = new int[2];
                            weeks.put(Long.valueOf(jEpochDay), obj2);
                        }
                        // Weekly totals are {judged, correct} and add this take's checked and
                        // correctCount.
                        int[] k = (int[]) obj2;
                        k[0] = k[0] + iteratorA;
                        k[1] = k[1] + correctA;
                        // The TreeMap sorts keys upward, so removing firstKey keeps only the six
                        // most recent weeks.
                        while (weeks.size() > 6) {
                            weeks.remove(weeks.firstKey());
                        }
                        // A page's trend is set once; it is only computed while still null.
                        if (record.reading.trend == null) {
                            FirstSeenState b = store.firstSeenState();
                            TreeMap tree = b.weeks;
                            // Monday of the week before the take's week.
                            long valueL = LocalDate.ofEpochDay(j).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toEpochDay() - 7;
                            Long week = b.trendWeek;
                            String trendC;
                            // Each week is evaluated once, as trendWeek records the last week
                            // scored; the first recorded week must also fall no later than that
                            // week's Sunday.
                            if (week == null || week.longValue() < valueL) {
                                Long firstSeen = b.firstWeek;
                                if (firstSeen != null && firstSeen.longValue() <= 6 + valueL) {
                                    b.trendWeek = Long.valueOf(valueL);
                                    int[] nVar = (int[]) tree.get(Long.valueOf(valueL));
                                    if (nVar == null) {
                                        nVar = new int[2];
                                    }
                                    // totals of the four weeks before the last one
                                    int i5 = 0;
                                    int i6 = 0;
                                    // Looks back 7, 14, 21 and 28 days from valueL; missing weeks
                                    // add nothing.
                                    for (int i7 = 1; i7 < 5; i7++) {
                                        int[] nVar2 = (int[]) tree.get(Long.valueOf(valueL - i7 * 7L));
                                        if (nVar2 != null) {
                                            i5 += nVar2[0];
                                            i6 += nVar2[1];
                                        }
                                    }
                                    int lastTotal = nVar[0];
                                    // Both sides need at least 20 judged ayahs; last week 18 of 20
                                    // (90%) against 60 of 80 (75%) differs by 15 points and gives
                                    // "better", and a gap under 5 points gives "same".
                                    if (lastTotal >= 20 && i5 >= 20) {
                                        double d1 = nVar[1] * 100.0d / lastTotal;
                                        double d2 = i6 * 100.0d / i5;
                                        trendC = d1 - d2 >= 5.0d ? "better" : d2 - d1 >= 5.0d ? "worse" : "same";
                                    } else {
                                        trendC = "not_enough";
                                    }
                                } else {
                                    trendC = null;
                                }
                            } else {
                                trendC = null;
                            }
                            // A null trendC leaves trend null, so a later take can set it.
                            if (trendC != null) {
                                record.reading.trend = trendC;
                            }
                        }
                        // Saved after the weekly totals and any trendWeek change.
                        store.firstSeenState().save();
                    }
                    // Recording the id makes later calls for this take skip the fold.
                    record.reading.recitedIds.add(((TakeRecord) context).id);
                    DailyStore store5 = (DailyStore) target;
                    Pair pair = store5.pendingEntry;
                    // The page is written under the pending key only when the pending entry holds
                    // this very Page object; otherwise the store is marked dirty and flushed.
                    if (pair != null && pair.getSecond() == record) {
                        store5.writePage((String) pair.getFirst(), record);
                    } else {
                        store5.dirty = true;
                        store5.flush();
                    }
                    ((Ref.BooleanRef) holder).element = true;
                }
                return Unit.INSTANCE;
            }
            default: {
                Page record8 = (Page) arg;
                DailyStore target2 = (DailyStore) context;
                // With no listener key, neither error nor score samples are recorded.
                CohortKey key = target2.listener;
                if (key != null) {
                    UsageStats stats = record8.statsFor(key);
                    // Each error sample goes to the page's stats and the store's counters with
                    // thresholds 0.5 to 8 and throughputBuckets.
                    for (float v2 : (float[]) holder) {
                        HistogramBuckets.recordBucketed(stats.byError, v2, new double[]{0.5d, 1.0d, 2.0d, 4.0d, 8.0d}, HistogramBuckets.throughputBuckets);
                        HistogramBuckets.recordBucketed(target2.counters.byError, v2, new double[]{0.5d, 1.0d, 2.0d, 4.0d, 8.0d}, HistogramBuckets.throughputBuckets);
                    }
                    float[] duration = (float[]) target;
                    // Score samples are optional and use thresholds 0.5 to 0.95 with scoreBuckets.
                    if (duration != null) {
                        for (float v3 : duration) {
                            HistogramBuckets.recordBucketed(stats.byKind, v3, new double[]{0.5d, 0.7d, 0.8d, 0.9d, 0.95d}, HistogramBuckets.scoreBuckets);
                            HistogramBuckets.recordBucketed(target2.counters.byKind, v3, new double[]{0.5d, 0.7d, 0.8d, 0.9d, 0.95d}, HistogramBuckets.scoreBuckets);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    // Rethrows a checked exception without declaring it, as the Kotlin code does.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
