/*
 * Keeps per-day report pages as JSON files named by UTC date, with one page cached in memory and
 * written back lazily. withPage and recordTake both take the lock, compare the clock's current day
 * key with currentKey, flush the old page when the day has changed, load or create the new one,
 * then run an update block against it and mark it dirty. flush and flushIfDue write the dirty
 * cache through writePage, which goes through a temporary file and a rename. listKeys prunes files
 * older than seven days, and setEnabled(false) stops all updates and wipes the directory.
 */
package app.cloud;

import ai.quaroren.tajweedformer.core.BranchLambda;
import ai.quaroren.tajweedformer.core.PromotionInfo;
import util.Helpers;
import app.lambdas.ContextFactory;
import app.zenbenex.ReviewTask;
import app.zenbenex.Head;
import app.util.AppUtils;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Lambda;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.Lazy;
import kotlin.Pair;

/**
 * Daily report store: one JSON file per day, pruned after seven days.
 */
public final class DailyStore implements VerdictCache {
    /**
     * Age limit in days, compared with daysSince: a file seven days old is kept, one eight days
     * old is deleted.
     */
    private static final long MAX_DAYS = 7L;
    /**
     * flushIfDue writes only when more than 30 seconds have passed since the last successful
     * flush, unless it is forced.
     */
    private static final long FLUSH_INTERVAL_MS = 30_000L;

    public final File directory;
    public final Function0 clock;
    public final File learnerFile;
    /**
     * Guards cache, currentKey, dirty and pendingEntry; flush takes no lock itself, and the
     * methods of this class that call it hold this lock while doing so.
     */
    public final Object lock = new Object();
    public boolean ready;

    public final HashSet seenKeys = new HashSet();
    public static final Regex slugPattern = new Regex("^[a-z][a-z0-9_]{0,23}$");
    /**
     * Matches "YYYY-MM-DD.json" and captures the date as group 1; temporary ".json.tmp" files do
     * not match because of the end anchor.
     */
    public static final Regex datePattern = new Regex("^(\\d{4}-\\d{2}-\\d{2})\\.json$");
    public static final Regex shardPattern = new Regex("^(\\d{4}-\\d{2}-\\d{2})\\.(\\d+)\\.([0-9a-f]{32})\\.json$");
    public static final SecureRandom random = new SecureRandom();

    public Page cache;
    public String currentKey;
    /**
     * Set after each successful mutation and cleared only after a write succeeds or the store is
     * disabled.
     */
    public boolean dirty;
    /**
     * Clock millis of the last successful flush; it starts at 0, so the first flushIfDue call
     * writes as soon as the page is dirty.
     */
    public long lastFlushMillis;
    public DayEntry lastEntry;
    public long savedAt;
    /** Day key and page of a past day while it is being updated. */
    public Pair pendingEntry;

    public volatile boolean active;
    public volatile Lambda defaultFactory;
    public volatile Lambda emptyFactory;
    public volatile ZoneId zone;
    /** The cohort of the session in progress, null between sessions. */
    public volatile CohortKey listener;
    /** Whether the session in progress has loaded its model. */
    public volatile boolean loaded;
    /** Runs after the day's telemetry was dropped (expired or disabled). */
    public volatile Function0 onReset;
    /** The sequence number of the last sealed report; sealed file names sort by it. */
    public long sequence;

    public DailyStore(File directory, Function0 clock) {
        this.directory = directory;
        this.clock = clock;
        // The learner file sits beside the report directory, e.g. directory "/data/reports" gives
        // "/data/core/learner.json"; a directory with no parent resolves it inside itself.
        this.learnerFile = new File(directory.getParentFile() != null ? directory.getParentFile() : directory, "core/learner.json");
        this.defaultFactory = ExecutorFactory.DEFAULT_FACTORY;
        this.zone = ZoneId.systemDefault();
        this.storeLazy = kotlin.LazyKt.lazy(new ContextFactory(14, this));
        this.active = true;
        this.emptyFactory = MappingFunction.TRUE_CONSTANT;
        this.counters = new UsageStats();
        this.ready = true;
    }

    /**
     * A missing key counts as zero, so the first call stores 1 and the second 2.
     */
    public static final void incrementCount(DailyStore store, LinkedHashMap map, String key) {
        Integer current = (Integer) map.get(key);
        int count = current != null ? current : 0;
        count++;
        map.put(key, count);
    }

    public final long daysSince(String day) {
        try {
            // Today is the clock's millis formatted as a UTC date, so a day three days back gives
            // 3 and tomorrow gives -1.
            long today = LocalDate.parse(ReportCodec.formatUtcDate(((Number) clock.invoke()).longValue())).toEpochDay();
            return today - LocalDate.parse(day).toEpochDay();
        } catch (Exception e) { return 99L; }
    }

    public final Page loadPage(String key) {
        try {
            // A missing, unreadable or malformed file yields null, which callers replace with an
            // empty Page.
            File f = new File(directory, key + ".json");
            String raw = FilesKt.readText(f, Charsets.UTF_8);
            return ReportCodec.parseDayReport(Helpers.parseJson(raw));
        } catch (Exception e) {
            return null;
        }
    }

    public final FirstSeenState firstSeenState() {
        return (FirstSeenState) storeLazy.getValue();
    }

    public final void enqueue(PromotionInfo p) {
        // Because it goes through withPage, nothing is recorded while the store is inactive, and
        // the change reaches disk only on a later flush.
        withPage(new BranchLambda(16, p, this));
    }

    public final void flush() {
        String k = currentKey;
        if (k == null) return;
        Page p = cache;
        // Writes only when a day key is set, a page is cached and it has unsaved changes.
        if (p == null || !dirty) return;
        try {
            writePage(k, p);
            lastFlushMillis = ((Number) clock.invoke()).longValue();
            // Reached only after writePage returns; on failure dirty stays true and
            // lastFlushMillis is unchanged, so the next flush retries.
            dirty = false;
        } catch (Exception e) { /* keep dirty, retry next flush */ }
    }

    /** Day keys of the stored files; files older than seven days are deleted. */
    public final List listKeys() {
        synchronized (lock) {
            // Flushing first puts today's unsaved changes on disk before the directory is listed.
            flush();
            ArrayList out = new ArrayList();
            File[] files = directory.listFiles();
            // listFiles returns null when the directory is missing or unreadable; that case is
            // treated as empty.
            if (files == null) {
                files = new File[0];
            }
            for (File f : files) {
                kotlin.text.MatchResult m = datePattern.matchEntire(f.getName());
                if (m == null) continue;
                String day = (String) ((java.util.List) m.getGroupValues()).get(1);
                // Example: a file nine days old is deleted, while one seven days old is listed.
                if (daysSince(day) > MAX_DAYS) {
                    f.delete();
                } else {
                    out.add(day);
                }
            }
            return kotlin.collections.CollectionsKt.sorted(out);
        }
    }

    public final void deleteFile(File f) {
        synchronized (lock) {
            f.delete();
        }
    }

    /** Lower-cases the key and, when it is a valid slug, updates its entry on today's page. */
    public final void updateEntry(String key, boolean newHistorically, Function1 block) {
        // Locale.ROOT keeps lower-casing independent of the device locale; validation runs on the
        // lower-cased key, and invalid keys are dropped silently.
        String slug = key.toLowerCase(Locale.ROOT);
        if (!slugPattern.matches(slug)) {
            return;
        }
        withPage(new EntryUpdater(slug, block, this, newHistorically));
    }

    public final void setEnabled(boolean enabled) {
        // Clearing active first makes withPage and recordTake return without changes from here on.
        active = enabled;
        if (!enabled) {
            synchronized (lock) {
                File[] files = directory.listFiles();
                if (files != null) {
                    // Removes every entry in the directory, including subdirectories and files
                    // that are not day reports.
                    for (File f : files) FilesKt.deleteRecursively(f);
                }
                // An empty page with dirty cleared keeps a later flush from writing the old
                // content back; currentKey is left as it was.
                cache = new Page();
                dirty = false;
            }
        }
    }

    public static final List categoryNames;

    static {
        Category[] entries = Category.values();
        ArrayList names = new ArrayList(entries.length);
        // Labels are collected in the enum's declaration order.
        for (Category c : entries) names.add(c.label);
        categoryNames = names;
    }

    public static final List levelNames;

    static {
        Iterable levels = (Iterable) Head.entries;
        ArrayList names = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(levels, 10));
        for (Head l : (Iterable<Head>) levels) names.add(l.id);
        levelNames = names;
    }

    /** Mutate the current day's Page under lock. */
    public final void withPage(Function1 block) {
        // An inactive store ignores updates without taking the lock.
        if (!active) {
            return;
        }
        try {
            synchronized (lock) {
                // The key is recomputed on every call, so the first update after UTC midnight
                // flushes the previous day's page and switches to a new one.
                String key = ReportCodec.formatUtcDate(((Number) clock.invoke()).longValue());
                if (!key.equals(currentKey)) {
                    flush();
                    currentKey = key;
                    Page loaded = loadPage(key);
                    cache = loaded != null ? loaded : new Page();
                }
                // If the block throws, the exception is swallowed and this call does not set
                // dirty.
                block.invoke(cache);
                dirty = true;
            }
        } catch (Exception e) {
            // failures are swallowed
        }
    }

    /**
     * Applies a take to the page of its day: today's cached page, or the stored page of a day
     * up to seven days back or one day ahead. Returns the flag the update sets.
     */
    public final boolean recordTake(TakeRecord take) {
        BooleanRef recorded = new BooleanRef();
        // day (days since the epoch) times milliseconds per day gives midnight UTC of the take's day, formatted like
        // the cache keys so the two can be compared.
        String day = ReportCodec.formatUtcDate(take.day * 86400000L);
        ReviewTask update = new ReviewTask(take, recorded, this, 1);
        if (active) {
            try {
                synchronized (lock) {
                    // Same day switch as withPage, so a take that arrives after midnight still
                    // rotates the cache first.
                    String key = ReportCodec.formatUtcDate(((Number) clock.invoke()).longValue());
                    if (!key.equals(currentKey)) {
                        flush();
                        currentKey = key;
                        Page loaded = loadPage(key);
                        cache = loaded != null ? loaded : new Page();
                    }
                    // A take for today updates the cached page, which is written on a later flush.
                    if (day.equals(currentKey)) {
                        update.invoke(cache);
                        dirty = true;
                    } else if (daysSince(day) <= MAX_DAYS && daysSince(day) >= -1L) {
                        Page page = loadPage(day);
                        if (page == null) {
                            page = new Page();
                        }
                        pendingEntry = new Pair(day, page);
                        try {
                            update.invoke(page);
                        } finally {
                            // Cleared in finally, so the pair never outlives the update, even when
                            // the update throws.
                            pendingEntry = null;
                        }
                    }
                }
            } catch (Exception e) {
                // failures are swallowed
            }
        }
        // Stays false when the store is inactive, when the day is out of range, or when the update
        // does not set it.
        return recorded.element;
    }

    public boolean newHistorically;

    public static final void flushIfDue(DailyStore store, boolean force) {
        synchronized (store.lock) {
            long now = ((Number) store.clock.invoke()).longValue();
            // Example: with the last flush at 10000 ms, a call at 40000 ms does nothing and one at
            // 40001 ms flushes.
            if (force || now - store.lastFlushMillis > FLUSH_INTERVAL_MS) store.flush();
        }
    }

    public final Lazy storeLazy;

    public UsageStats counters;

    /** Writes via a temp file, fsync and rename. */
    public final void writePage(String key, Page p) {
        try {
            directory.mkdirs();
            // The page is written to "<key>.json.tmp" first, and the fsync puts the bytes on
            // storage before the rename makes them the day's file.
            File tmp = new File(directory, key + ".json.tmp");
            FileOutputStream stream = new FileOutputStream(tmp);
            try {
                byte[] bytes = Helpers.toJson(p.toJsonObject()).getBytes(Charsets.UTF_8);
                stream.write(bytes);
                stream.getFD().sync();
            } catch (Throwable e) {
                // On a write failure the stream is closed with the error attached, and the error
                // is rethrown.
                AppUtils.closeWithSuppressed(stream, e);
                throw e;
            }
            stream.close();
            File out = new File(directory, key + ".json");
            // If the rename fails, the existing day file is deleted and the rename is tried once
            // more.
            if (!tmp.renameTo(out)) {
                out.delete();
                tmp.renameTo(out);
            }
        } catch (Throwable t) {
            // The original throwable is rethrown unchanged, including checked I/O errors; flush
            // catches it.
            throw sneakyThrow(t);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // return type only lets callers write "throw".
        throw (T) thrown;
    }

    /** Applies fn to the host's evidence of the day (at most 8 hosts are tracked). */
    @Override
    public final void update(String host, boolean flush, Function1 fn) {
        withPage(new EntryUpdater(host, fn, this, flush));
    }
}
