/*
 * Uploads recorded sessions from per-session folders under a root directory: each folder gets an
 * UploadItem kept in memory and mirrored to its item.json, its audio segments are PUT to
 * server-issued URLs, and then the session's take boundaries are posted. drain runs processQueue
 * on one thread at a time. processQueue reloads and expires items, picks the due ones, fetches a
 * token and hands each id to uploadSegments, which calls the server through request and
 * refreshUrls and ends with uploadTakes. A non-success answer ends in scheduleRetry or
 * scheduleTakesRetry, which store a next-attempt time from backoffMillis, or in failItem or
 * markRemoved. runSuspended cancels the running drain's token and waits for it, so a caller's
 * block runs while uploads are held off.
 */
package app.audio2;

import ai.quaroren.tajweedformer.core.MediaShareApiHandler;

import app.zenbenex.DeferredAction;

import kotlin.io.FilesKt;

import app.cloud.ActionCode;
import app.cloud.ApiError;
import app.cloud.ApiException;
import app.cloud.AppConfig;
import app.cloud.AttestationManager;
import app.cloud.CallbackHolder;
import app.cloud.CloudManager;
import app.cloud.HttpResponse;
import app.cloud.ReportCodec;
import app.cloud.RetryBackoff;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import recorder.RecorderBridge;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.collections.MapsKt;





import util.Helpers;

import app.tasks.IndexedTask;

import java.io.File;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two monitors are used: lock guards the drain and suspend fields and carries wait/notifyAll
 * between drain and runSuspended, while the items map is itself the monitor for lookups, reloads
 * and item.json writes.
 */
public final class UploadQueue {

    /**
     * True while some thread is inside drain; guarded by lock; runSuspended waits on it to turn
     * false.
     */
    public boolean draining;

    /**
     * Set by a drain call that arrives while another drain runs, so the running drain makes one
     * more pass instead of a second thread starting.
     */
    public boolean restartRequested;

    /**
     * Count of runSuspended calls in progress across threads; drain returns at once while it is
     * above zero.
     */
    public int suspendDepth;

    /**
     * Mirror of suspendDepth > 0, kept volatile so isSuspended can read it on any thread without
     * taking lock.
     */
    public volatile boolean suspended;

    /**
     * Thread running the current drain; runSuspended skips its wait when called from this thread,
     * since it would be waiting on its own loop.
     */
    public Thread drainThread;

    /**
     * The CallbackHolder drain installed as current on its thread; runSuspended cancels it, which
     * makes isSuspended true on the drain thread.
     */
    public CallbackHolder drainToken;

    /**
     * Reset by every request call and set only when the call threw ApiException; uploadSegments
     * returns !networkFailed after a failed call, so a network failure yields false and ends the
     * drain loop.
     */
    public volatile boolean networkFailed;

    public final File directory;

    public final MediaShareApiHandler api;

    /**
     * Supplies a contributor id for the takes upload when session.json has none.
     */
    public final Function0 contributors;

    /**
     * Gives the token, failure reporting and contributor reset; its manager is cast to
     * SharingManager for permission, consent store, contributor state and cloud access.
     */
    public final IndexedTask client;

    /**
     * Returns the current time in milliseconds: backoff adds it to delays, and URL expiry checks
     * divide it by 1000 to compare with expires_at seconds.
     */
    public final Function0 clock;

    /**
     * Told of congestion after retryable failures and of the seconds still to upload after each
     * uploaded segment.
     */
    public final BitrateController bitrateController;

    /**
     * Run by drain when a restart had been requested and the drain's token was cancelled by
     * runSuspended.
     */
    public final Function0 completionCallback;

    /**
     * Shared rate gate under the key "sharing_uploads": canAttempt gates each processQueue pass,
     * and onResponse returns the minimum delay used after a 429.
     */
    public final RetryBackoff rateLimiter;

    /**
     * Session id to UploadItem; also the monitor for map access and persistence.
     */
    public final HashMap items;

    public final Object lock;

    /**
     * Holds TRUE while the current thread is inside runSuspended, so a nested call on the same
     * thread just runs its block.
     */
    public final ThreadLocal threadSuspended;

    /**
     * Ids recently forgotten: persist will not write them and loadFromDisk will not reload them;
     * insertion order lets forget evict the oldest once more than 512 are held.
     */
    public final LinkedHashSet removedIds;

    /**
     * Ensures the debug note about a 404 on the takes endpoint is emitted at most once per queue.
     */
    public final AtomicBoolean goneNotified;

    /**
     * Only api and clock are checked for null; the rate limiter needs api.activity to be a
     * RecorderBridge, and mkdirs makes sure the root folder exists before any listing.
     */
    public UploadQueue(File directory, MediaShareApiHandler api, Function0 contributors,
                       IndexedTask client, Function0 clock, Function0 onComplete) {
        BitrateController bitrateController = new BitrateController();
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(clock, "clock");
        this.directory = directory;
        this.api = api;
        this.contributors = contributors;
        this.client = client;
        this.clock = clock;
        this.bitrateController = bitrateController;
        this.completionCallback = onComplete;
        this.rateLimiter = new RetryBackoff(clock, (RecorderBridge) api.activity, "sharing_uploads");
        this.items = new HashMap<>();
        this.lock = new Object();
        this.threadSuspended = new ThreadLocal<>();
        this.removedIds = new LinkedHashSet<>();
        this.goneNotified = new AtomicBoolean(false);
        directory.mkdirs();
    }

    /**
     * Drops every session not being recorded and forgets all state: keys are copied to a list
     * first because forget removes from the same map during the loop.
     */
    public static final void purgeAll(UploadQueue queue) {
        Set keys = queue.items.keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
        for (String id : (List<String>) CollectionsKt.toList((Iterable) keys)) {
            Intrinsics.checkNotNull(id);
            queue.forget(id);
        }
        // listFiles returns null when the directory cannot be listed, so an empty array stands in
        // and nothing is removed.
        File[] files = queue.directory.listFiles();
        if (files == null) {
            files = new File[0];
        }
        // Folders of sessions still recording are only forgotten and keep their files; other
        // folders go through markRemoved, and plain files are deleted.
        for (File file : files) {
            if (RecordingSession.activeIds.contains(file.getName())) {
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                queue.forget(name);
            } else if (file.isDirectory()) {
                queue.markRemoved(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Withdraws queued work after a reload: unfinished uploads are removed, and finished ones with
     * pending takes have them dropped, while finished items are otherwise kept.
     */
    public static final void withdrawAll(UploadQueue queue) {
        File directory = queue.directory;
        queue.loadFromDisk();
        HashMap items = queue.items;
        Collection collection = items.values();
        Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
        // Iterates over a copy of the values because forget and markRemoved remove entries from
        // the map.
        for (UploadItem item : (List<UploadItem>) CollectionsKt.toList((Iterable) collection)) {
            String state = item.state;
            String id = item.id;
            // An active item of a session still being recorded is only forgotten, since its folder
            // is in use; any other active item loses its folder.
            if (Intrinsics.areEqual(state, "active")) {
                if (RecordingSession.activeIds.contains(id)) {
                    queue.forget(id);
                    continue;
                }
                synchronized (queue.items) {
                    queue.markRemoved(new File(queue.directory, id));
                }
                continue;
            }
            // Finished uploads keep their folder, but pending takes become "dropped" and
            // takes.json is deleted; a failed delete is ignored.
            if (Intrinsics.areEqual(item.takes, "pending")) {
                queue.markTakes(item, "dropped");
                try {
                    new File(new File(directory, id), "takes.json").delete();
                } catch (Exception e) {
                }
            }
        }
        File[] files = directory.listFiles();
        if (files == null) {
            files = new File[0];
        }
        // Second sweep for folders that loadFromDisk did not turn into items, or that were just
        // forgotten, so no session folder is left behind.
        for (File file : files) {
            if (file.isDirectory() && items.get(file.getName()) == null) {
                if (RecordingSession.activeIds.contains(file.getName())) {
                    String name = file.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    queue.forget(name);
                } else {
                    queue.markRemoved(file);
                }
            }
        }
    }

    // Exponential backoff from 30 s up to 6 h with +/-20 % jitter; the flags force 0 s or 1 h instead.
    public static long backoffMillis(int attempt, boolean permanent, boolean rateLimited) {
        // Attempts below 1 count as 1. Worked numbers: attempt 1 gives 30 s, attempt 3 gives
        // 2^2*30 = 120 s, jittered to 96–144 s; from attempt 11 the base 2^10*30 = 30720 s exceeds
        // the 21600 s cap, and jitter applied after the cap gives 4.8–7.2 h.
        int clamped = Math.max(1, attempt);
        double seconds = permanent ? 0.0
                : rateLimited ? 3600.0
                : Math.min(Math.pow(2.0, Math.min(clamped - 1, 16)) * 30.0, 21600.0) * (Math.random() * 0.4 + 0.8);
        return (long) (seconds * 1000);
    }

    /**
     * Only one thread drains; a call during a drain just asks it to loop again, and a call while
     * suspended does nothing.
     */
    public static void drain(UploadQueue queue) {
        CallbackHolder token = new CallbackHolder();
        synchronized (queue.lock) {
            if (queue.suspendDepth > 0) {
                return;
            }
            if (queue.draining) {
                queue.restartRequested = true;
                return;
            }
            queue.draining = true;
            queue.drainThread = Thread.currentThread();
            queue.drainToken = token;
        }
        // Installs the token as this thread's current holder for the whole drain, keeping the
        // previous holder to restore on every exit.
        CallbackHolder previous = ReportCodec.swapCurrent(token);
        while (true) {
            boolean restart;
            pass: {
                boolean interrupted;
                try {
                    synchronized (queue.lock) {
                        // Cleared before each pass so only drain calls that arrive during this
                        // pass cause another one.
                        queue.restartRequested = false;
                    }
                    boolean processed = queue.processQueue();
                    synchronized (queue.lock) {
                        restart = queue.restartRequested;
                    }
                    // Loop again only if a drain call arrived during the pass and the pass
                    // reported it can continue; processQueue returns false after a network or
                    // token failure, which ends the drain.
                    if (!restart || !processed) {
                        break pass;
                    }
                    interrupted = queue.isSuspended();
                } catch (Throwable e) {
                    ThreadLocal current = CallbackHolder.CURRENT;
                    ReportCodec.swapCurrent(previous);
                    synchronized (queue.lock) {
                        queue.draining = false;
                        queue.drainThread = null;
                        queue.drainToken = null;
                        queue.lock.notifyAll();
                    }
                    throw e;
                }
                // A suspension noticed after a pass ends the loop even though a restart was
                // requested.
                if (!interrupted) {
                    continue;
                }
            }
            ThreadLocal current = CallbackHolder.CURRENT;
            ReportCodec.swapCurrent(previous);
            // notifyAll wakes runSuspended, which waits on lock for draining to turn false.
            synchronized (queue.lock) {
                queue.draining = false;
                queue.drainThread = null;
                queue.drainToken = null;
                queue.lock.notifyAll();
            }
            // restart is true only when a pending drain call was left unserved, and the cancelled
            // token shows runSuspended stopped this drain, so the completion callback runs to let
            // that work be picked up.
            if (restart && token.cancelled) {
                queue.completionCallback.invoke();
            }
            return;
        }
    }

    /**
     * Decides whether a status counts as transient: null (no answer) and 408 give true, 500–599
     * give true, anything else false. Example: 503 is true, 429 and 404 are false.
     */
    public static boolean shouldRetry(Integer code) {
        if (code != null && code.intValue() != 408) {
            kotlin.ranges.IntProgression serverErrors = kotlin.ranges.IntProgression.Companion.fromClosedRange(500, 599, 1);
            int value = code;
            return 500 <= value && value <= serverErrors.getLast();
        }
        return true;
    }

    /**
     * Reads the server's URL grant for one session: the body id must equal expectedId, and each
     * entry needs numeric n, string url and numeric expires_at. JSON numbers must arrive as
     * Double; entries with other types or n <= 0 are skipped. Returns an ordered map n to (url,
     * expiresAt seconds), or null when nothing usable remains.
     */
    public static TreeMap parseUploadUrls(HttpResponse response, String expectedId) {
        Map body = response.parseJsonBody();
        if (body != null && Intrinsics.areEqual(body.get("id"), expectedId)) {
            Object urlsObj = body.get("urls");
            List list = urlsObj instanceof List ? (List) urlsObj : null;
            if (list != null) {
                Pair[] pairArr = new Pair[0];
                TreeMap result = new TreeMap<>();
                MapsKt.putAll(result, pairArr);
                for (Object element : list) {
                    Map entry = element instanceof Map ? (Map) element : null;
                    if (entry == null) {
                        continue;
                    }
                    Object nObj = entry.get("n");
                    Double d = nObj instanceof Double ? (Double) nObj : null;
                    if (d == null) {
                        continue;
                    }
                    // Fractions are cut toward zero, so n 2.9 becomes segment 2.
                    int n = (int) d.doubleValue();
                    Object urlObj = entry.get("url");
                    String url = urlObj instanceof String ? (String) urlObj : null;
                    if (url == null) {
                        continue;
                    }
                    Object expObj = entry.get("expires_at");
                    Double exp = expObj instanceof Double ? (Double) expObj : null;
                    if (exp != null) {
                        long expiresAt = (long) exp.doubleValue();
                        if (n > 0) {
                            result.put(Integer.valueOf(n), new Pair(url, Long.valueOf(expiresAt)));
                        }
                    }
                }
                if (!result.isEmpty()) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Bits in mask reset arguments to defaults: 4 clears permanent, 8 clears rateLimited and 0x10
     * zeroes minDelayMs. Example: 28 keeps none, 20 keeps rateLimited, 12 keeps minDelayMs, 24
     * keeps permanent, 8 keeps permanent and minDelayMs.
     */
    public static void scheduleRetry(UploadQueue queue, String id, String error, boolean permanent,
                                     boolean rateLimited, long minDelayMs, int mask) {
        if ((mask & 4) != 0) {
            permanent = false;
        }
        if ((mask & 8) != 0) {
            rateLimited = false;
        }
        if ((mask & 0x10) != 0) {
            minDelayMs = 0L;
        }
        UploadItem item;
        synchronized (queue.items) {
            item = (UploadItem) queue.items.get(id);
        }
        if (item == null) {
            return;
        }
        // attempts is not incremented here; callers raise it before the call that failed, so the
        // backoff grows with the count they stored.
        item.lastError = error;
        long now = ((Number) queue.clock.invoke()).longValue();
        // The delay is the larger of the backoff and minDelayMs, so a server Retry-After is never
        // undercut. Example: attempts 1, minDelay 60000 gives about 60 s instead of 24–36 s.
        item.nextAttempt = Math.max(backoffMillis(item.attempts, permanent, rateLimited), minDelayMs) + now;
        queue.persist(item);
    }

    /**
     * Same scheme for the takes upload with bits shifted down: 2 clears permanent, 4 clears
     * rateLimited, 8 zeroes minDelayMs; so 14 keeps none, 10 keeps rateLimited, 6 keeps minDelayMs
     * and 12 keeps permanent.
     */
    public static void scheduleTakesRetry(UploadQueue queue, String id, boolean permanent, boolean rateLimited,
                                          long minDelayMs, int mask) {
        if ((mask & 2) != 0) {
            permanent = false;
        }
        if ((mask & 4) != 0) {
            rateLimited = false;
        }
        if ((mask & 8) != 0) {
            minDelayMs = 0L;
        }
        UploadItem item;
        synchronized (queue.items) {
            item = (UploadItem) queue.items.get(id);
        }
        // Does nothing unless takes are still pending, so a takes state already sent or dropped is
        // never rescheduled.
        if (item == null || !Intrinsics.areEqual(item.takes, "pending")) {
            return;
        }
        long now = ((Number) queue.clock.invoke()).longValue();
        item.takesNextAttempt = Math.max(backoffMillis(item.takesAttempts, permanent, rateLimited), minDelayMs) + now;
        queue.persist(item);
    }

    /**
     * Writes an item as ordered JSON to its folder's item.json in the field names loadFromDisk
     * reads back; callers go through persist, which adds the lock and the removedIds check.
     */
    public final void saveItem(UploadItem item) {
        String id = item.id;
        // The map is updated before the write, so memory holds the new state even if the disk
        // write fails.
        this.items.put(id, item);
        Map urls = item.urls;
        ArrayList urlList = new ArrayList<>(urls.size());
        Iterator iterator = urls.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int key = ((Number) entry.getKey()).intValue();
            Pair url = (Pair) entry.getValue();
            Pair[] pairArr = {new Pair("n", Integer.valueOf(key)), new Pair("url", url.getFirst()), new Pair("expires_at", url.getSecond())};
            urlList.add(MapsKt.linkedMapOf(pairArr));
        }
        Pair[] pairArr2 = new Pair[10];
        pairArr2[0] = new Pair("id", id);
        pairArr2[1] = new Pair("seq", Integer.valueOf(item.seq));
        pairArr2[2] = new Pair("state", item.state);
        pairArr2[3] = new Pair("started", Boolean.valueOf(item.started));
        pairArr2[4] = new Pair("urls", urlList);
        pairArr2[5] = new Pair("uploaded", CollectionsKt.toList((Iterable) item.uploaded));
        pairArr2[6] = new Pair("failCode", item.failCode);
        pairArr2[7] = new Pair("attempts", Integer.valueOf(item.attempts));
        pairArr2[8] = new Pair("lastError", item.lastError);
        pairArr2[9] = new Pair("nextAttempt", Long.valueOf(item.nextAttempt));
        LinkedHashMap map = MapsKt.linkedMapOf(pairArr2);
        String takes = item.takes;
        // Takes fields are written only once takes were ever set or tried, and takesRefused and
        // consent only when non-default, so untouched items stay small.
        if (takes != null || item.takesAttempts != 0) {
            map.put("takes", takes);
            map.put("takesAttempts", Integer.valueOf(item.takesAttempts));
            map.put("takesNextAttempt", Long.valueOf(item.takesNextAttempt));
            if (item.takesRefused) {
                map.put("takesRefused", Boolean.TRUE);
            }
        }
        int consent = item.consent;
        if (consent != 0) {
            map.put("consent", Integer.valueOf(consent));
        }
        try {
            File folder = new File(this.directory, id);
            // Writes only into an existing folder, so a deleted session folder is not recreated by
            // a late save; write errors are ignored.
            if (folder.isDirectory()) {
                SessionFiles.writeJsonAtomic(new File(folder, "item.json"), map);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reloads the queue, then sums the audio length not yet uploaded across active items; each
     * segment's length is its granule minus the previous segment's granule, divided by the sample
     * rate. Example at 48000 Hz with granules 48000, 96000, 144000 for segments 1–3 and segment 2
     * uploaded: 1.0 + 1.0 = 2.0 s.
     */
    public final double remainingSeconds() {
        double total;
        synchronized (this.items) {
            loadFromDisk();
            Collection collection = this.items.values();
            Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
            ArrayList active = new ArrayList<>();
            for (Object element : (Iterable) collection) {
                if (Intrinsics.areEqual(((UploadItem) element).state, "active")) {
                    active.add(element);
                }
            }
            total = 0.0;
            for (Object element : active) {
                UploadItem item = (UploadItem) element;
                File itemDir = new File(this.directory, item.id);
                String segmentExtension = SessionFiles.segmentExtension(itemDir);
                List segments = SessionFiles.readSegments(itemDir);
                int sampleRate = SessionFiles.sampleRate(itemDir);
                double remaining = 0.0;
                long prev = 0L;
                Iterator it = segments.iterator();
                while (it.hasNext()) {
                    SegmentMarker segment = (SegmentMarker) it.next();
                    Intrinsics.checkNotNullParameter(segment, "it");
                    // Names must match those built in uploadSegments; index 7 gives "seg-00007"
                    // plus the folder's extension.
                    String segmentName = String.format("seg-%05d", segment.index) + segmentExtension;
                    if (!item.uploaded.contains(segmentName)) {
                        // max(0, ...) keeps a granule lower than the previous one from subtracting
                        // time; prev still moves on for uploaded segments, so each length is
                        // measured from its own predecessor.
                        remaining += (double) Math.max(0L, segment.granule - prev) / sampleRate;
                    }
                    prev = segment.granule;
                }
                total += remaining;
            }
        }
        return total;
    }

    /**
     * Clearing takesNextAttempt makes a "pending" state due on the next pass; for other states it
     * only resets the stored time.
     */
    public final void markTakes(UploadItem item, String state) {
        item.takes = state;
        item.takesNextAttempt = 0L;
        persist(item);
    }

    public final void markRemoved(File folder) {
        String name = folder.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        // Forgetting first puts the id in removedIds, so concurrent persist calls stop writing
        // into the folder being deleted.
        forget(name);
        // Leave a marker when the folder could not be deleted.
        if (!FilesKt.deleteRecursively(folder) && folder.isDirectory()) {
            try {
                // The "removed" marker makes loadFromDisk skip the folder and call markRemoved
                // again on later passes until deletion succeeds.
                new File(folder, "removed").createNewFile();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Ends sessions, other than ones still recording, whose session.json day is more than 7 days
     * before today's UTC date: active uploads lose their folder, others have their takes dropped.
     */
    public final void expireOldSessions() {
        String today = ReportCodec.formatUtcDate(((Number) this.clock.invoke()).longValue());
        Collection collection = this.items.values();
        Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
        // Iterates over a copy since markRemoved removes from the map.
        for (UploadItem item : (List<UploadItem>) CollectionsKt.toList((Iterable) collection)) {
            boolean live = item.isLive();
            String id = item.id;
            if (live && !RecordingSession.activeIds.contains(id)) {
                File sessionFile = new File(new File(this.directory, id), "session.json");
                Map map;
                try {
                    Serializable json = Helpers.parseJson(FilesKt.readText(sessionFile, Charsets.UTF_8));
                    if (json instanceof Map) {
                        map = (Map) json;
                    } else {
                        map = null;
                    }
                } catch (Exception e) {
                    map = null;
                }
                Object day = map != null ? map.get("day") : null;
                String day2 = day instanceof String ? (String) day : null;
                // Sessions with no readable day, or days that LocalDate cannot parse, are left
                // alone rather than expired.
                if (day2 == null) {
                    continue;
                }
                try {
                    // The age is a difference in epoch days: 7 keeps the session, 8 expires it.
                    if (LocalDate.parse(today).toEpochDay() - LocalDate.parse(day2).toEpochDay() <= 7L) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                if (Intrinsics.areEqual(item.state, "active")) {
                    synchronized (this.items) {
                        markRemoved(new File(this.directory, id));
                    }
                    continue;
                }
                markTakes(item, "dropped");
            }
        }
    }

    /**
     * Marks an upload as failed for good: the failure is reported (report errors ignored), retry
     * time and URLs are cleared, and every other file in the folder is deleted while item.json
     * stays so the failure survives reloads.
     */
    public final void failItem(String id, ApiError error) {
        UploadItem item;
        synchronized (this.items) {
            item = (UploadItem) this.items.get(id);
        }
        if (item == null) {
            return;
        }
        try {
            this.client.recordFailure(error.code, error.status);
        } catch (Exception e) {
        }
        item.state = "failed";
        item.failCode = error.code;
        item.lastError = error.toString();
        item.nextAttempt = 0L;
        item.urls.clear();
        persist(item);
        File[] entries = new File(this.directory, id).listFiles();
        if (entries == null) {
            entries = new File[0];
        }
        for (File entry : entries) {
            if (!Intrinsics.areEqual(entry.getName(), "item.json")) {
                // File.delete removes files and only empty subfolders, and its result is not
                // checked.
                entry.delete();
            }
        }
    }

    /**
     * Asks the server for URLs starting at segmentIndex and merges them into the item; returns
     * true only when new URLs were stored. request has already scheduled the retry for a failed
     * call; attempts is raised here as well so the next backoff is longer.
     */
    public final boolean refreshUrls(int segmentIndex, String id, String token) {
        HttpResponse response = request(id, "uploads/urls", new UploadRequest(this, token, id, segmentIndex));
        if (response == null) {
            // While suspended nothing is counted, since the failure came from the cancellation.
            if (!isSuspended()) {
                UploadItem item;
                synchronized (this.items) {
                    item = (UploadItem) this.items.get(id);
                }
                if (item != null) {
                    item.attempts++;
                    persist(item);
                    return false;
                }
            }
        } else {
            TreeMap urls = parseUploadUrls(response, id);
            if (urls == null) {
                // A success answer without usable URLs gets a plain backoff retry.
                scheduleRetry(this, id, "no upload URLs in the answer", false, false, 0L, 28);
                return false;
            }
            UploadItem item;
            synchronized (this.items) {
                item = (UploadItem) this.items.get(id);
            }
            if (item != null) {
                item.urls.putAll(urls);
                persist(item);
                return true;
            }
        }
        return false;
    }

    /**
     * removedIds keeps at most 512 ids; the 513th addition evicts the earliest, after which that
     * id could be loaded from disk again if its folder remains.
     */
    public final void forget(String id) {
        this.items.remove(id);
        AbstractCollection removed = this.removedIds;
        removed.add(id);
        while (removed.size() > 512) {
            removed.remove(CollectionsKt.first(removed));
        }
    }

    /**
     * True during any runSuspended call, or when this thread's current CallbackHolder is
     * cancelled; on the drain thread that holder is drainToken, so a cancel stops the drain at its
     * next check.
     */
    public final boolean isSuspended() {
        if (!this.suspended) {
            CallbackHolder current = (CallbackHolder) CallbackHolder.CURRENT.get();
            if (current == null || !current.cancelled) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reloads from disk under the items lock first, so folders written since the last pass are
     * counted.
     */
    public final boolean hasActive() {
        boolean found;
        synchronized (this.items) {
            loadFromDisk();
            Collection collection = this.items.values();
            Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
            found = false;
            for (Object element : (Iterable) collection) {
                if (((UploadItem) element).isLive()) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public final boolean isOnline() {
        return !isSuspended() && ((SharingManager) this.client.manager).canShare();
    }

    /**
     * Shows why an active item is waiting; the write happens only when the reason changes, so
     * repeated passes do not rewrite item.json.
     */
    public final void setWaitReason(String id, String reason) {
        UploadItem item;
        synchronized (this.items) {
            item = (UploadItem) this.items.get(id);
        }
        if (item != null && Intrinsics.areEqual(item.state, "active") && !Intrinsics.areEqual(item.lastError, reason)) {
            item.lastError = reason;
            persist(item);
        }
    }

    /**
     * One queue pass. Returns false only when a token fetch fails without an API error payload or
     * uploadSegments returns false; drain then stops looping. Every other outcome, including doing
     * nothing, returns true.
     */
    public final boolean processQueue() {
        if (!isSuspended()) {
            ArrayList ids;
            synchronized (this.items) {
                // Reload, expiry and selection run under the items lock; uploads run after it is
                // released so other threads are not blocked on network calls.
                loadFromDisk();
                expireOldSessions();
                long now = ((Number) this.clock.invoke()).longValue();
                Collection collection = this.items.values();
                Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
                ArrayList due = new ArrayList<>();
                for (Object element : (Iterable) collection) {
                    UploadItem item = (UploadItem) element;
                    // Active items are due by nextAttempt, finished ones by takesNextAttempt; a
                    // time of 0 is due at once.
                    if (item.isLive() && (Intrinsics.areEqual(item.state, "active") ? item.nextAttempt : item.takesNextAttempt) <= now) {
                        due.add(element);
                    }
                }
                Iterable sorted = CollectionsKt.sortedWith(due, new SessionComparator(0));
                ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
                for (UploadItem item : (Iterable<UploadItem>) sorted) {
                    ids.add(item.id);
                }
            }
            // With nothing due or the rate limiter refusing, the pass ends with true and no item
            // is touched.
            if (!ids.isEmpty() && this.rateLimiter.canAttempt()) {
                boolean canShare = ((SharingManager) this.client.manager).canShare();
                int size = ids.size();
                if (!canShare) {
                    for (int index = 0; index < size; index++) {
                        setWaitReason((String) ids.get(index), "sharing is not allowed here now; waiting");
                    }
                } else {
                    ContributorStore contributorClient = ((SharingManager) this.client.manager).contributors;
                    EventBridge event;
                    synchronized (contributorClient.lock) {
                        event = contributorClient.loadState();
                    }
                    // When loadState returns a KeyValueMessage nothing is uploaded; every due item
                    // is labelled with the contributor wait reason instead.
                    if (!(event instanceof KeyValueMessage)) {
                        for (int index = 0; index < size; index++) {
                            String id = (String) ids.get(index);
                            // Checked per item, so losing permission or being suspended mid-pass
                            // stops the remaining items.
                            if (!isOnline()) {
                                return true;
                            }
                            String token;
                            try {
                                // A fresh token is fetched for each item, so the first failure
                                // stops the pass.
                                token = this.client.fetchToken();
                            } catch (ApiException ex) {
                                if (isSuspended()) {
                                    return true;
                                }
                                UploadItem item;
                                synchronized (this.items) {
                                    item = (UploadItem) this.items.get(id);
                                }
                                if (Intrinsics.areEqual(item != null ? item.state : null, "active")) {
                                    // A non-retryable token error waits 1 h; a retryable one uses
                                    // exponential backoff. The retry goes to the upload or the
                                    // takes schedule according to the item's state.
                                    scheduleRetry(this, id, unnamed.Helpers.concat("token: ", ex.getMessage()), false, !ex.isRetryable(), 0L, 20);
                                } else {
                                    scheduleTakesRetry(this, id, false, !ex.isRetryable(), 0L, 10);
                                }
                                // Returns false when no API error was attached, which ends the
                                // drain loop.
                                return ex.error != null;
                            }
                            if (!uploadSegments(id, token)) {
                                return false;
                            }
                        }
                        return true;
                    }
                    for (int index = 0; index < size; index++) {
                        setWaitReason((String) ids.get(index), "the contributor cannot be read now; waiting");
                    }
                }
            }
        }
        return true;
    }

    /**
     * The removedIds check keeps an upload finishing after its session was forgotten from writing
     * item.json back.
     */
    public final void persist(UploadItem item) {
        synchronized (this.items) {
            if (!this.removedIds.contains(item.id)) {
                saveItem(item);
            }
        }
    }

    /**
     * Reconciles memory with the folders on disk: loads unknown items from item.json, applies the
     * consent rules, creates items for new complete sessions and forgets active items whose
     * sessions cannot be completed. Called under the items lock by its callers that hold it.
     */
    public final void loadFromDisk() {
        boolean consentMode = ((SharingManager) this.client.manager).store.isGranted();
        int userConsentLevel = ((SharingManager) this.client.manager).store.changes;
        int minContributeConsent = ((SharingManager) this.client.manager).store.deletedBelow;
        File[] files = this.directory.listFiles();
        if (files == null) {
            files = new File[0];
        }
        // Session folders are named with 32 lowercase hex characters.
        ArrayList folders = new ArrayList<>();
        scan:
        for (File file : files) {
            if (file.isDirectory() && file.getName().length() == 32) {
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                for (int index = 0; index < name.length(); index++) {
                    char c = name.charAt(index);
                    // Only '0'–'9' (':' follows '9') and 'a'–'f' ('g' follows 'f') pass, so a name
                    // with uppercase hex or any other character is ignored.
                    if (('0' > c || c >= ':') && ('a' > c || c >= 'g')) {
                        continue scan;
                    }
                }
                folders.add(file);
            }
        }
        for (Object element : folders) {
            File folder = (File) element;
            String id = folder.getName();
            // Folders forgotten in this run or carrying the "removed" marker are skipped here; the
            // else branch retries their removal unless the session is still recording.
            if (!this.removedIds.contains(id) && !new File(folder, "removed").exists()) {
                UploadItem item = (UploadItem) this.items.get(id);
                Double captureConsent = null;
                // Parsing only happens for ids not yet in memory; a missing or unreadable
                // item.json leaves item null, and the folder may then become a new item further
                // on.
                if (item == null) {
                    Map parsed;
                    try {
                        Serializable json = Helpers.parseJson(FilesKt.readText(new File(folder, "item.json"), Charsets.UTF_8));
                        if (json instanceof Map) {
                            parsed = (Map) json;
                        } else {
                            parsed = null;
                        }
                    } catch (Exception e) {
                        parsed = null;
                    }
                    if (parsed != null) {
                        Object idObj = parsed.get("id");
                        String parsedId = idObj instanceof String ? (String) idObj : null;
                        if (parsedId != null) {
                            item = new UploadItem(0, 0, 32766, parsedId);
                            Object seqObj = parsed.get("seq");
                            // Numbers from the JSON parser must be Double; any other type falls
                            // back to 0 or false.
                            Double seq = seqObj instanceof Double ? (Double) seqObj : null;
                            item.seq = seq != null ? (int) seq.doubleValue() : 0;
                            Object stateObj = parsed.get("state");
                            String state = stateObj instanceof String ? (String) stateObj : null;
                            // A missing state is read as "active", so the session is uploaded
                            // again.
                            if (state == null) {
                                state = "active";
                            }
                            item.state = state;
                            Object startedObj = parsed.get("started");
                            Boolean started = startedObj instanceof Boolean ? (Boolean) startedObj : null;
                            item.started = started != null ? started.booleanValue() : false;
                            Object urlsObj = parsed.get("urls");
                            Iterable urlsList = urlsObj instanceof List ? (List) urlsObj : null;
                            if (urlsList != null) {
                                for (Object urlElement : urlsList) {
                                    Map entry = urlElement instanceof Map ? (Map) urlElement : null;
                                    if (entry != null) {
                                        Object nObj = entry.get("n");
                                        Double d = nObj instanceof Double ? (Double) nObj : null;
                                        if (d != null) {
                                            int n = (int) d.doubleValue();
                                            Map urls = item.urls;
                                            Integer key = n;
                                            Object urlObj = entry.get("url");
                                            String url = urlObj instanceof String ? (String) urlObj : null;
                                            if (url != null) {
                                                Object expObj = entry.get("expires_at");
                                                Double exp = expObj instanceof Double ? (Double) expObj : null;
                                                // A missing expires_at becomes 0, which the expiry
                                                // check in uploadSegments treats as expired, so that
                                                // URL is fetched again before use.
                                                Long expiresAt = exp != null ? (long) exp.doubleValue() : 0L;
                                                urls.put(key, new Pair(url, expiresAt));
                                            }
                                        }
                                    }
                                }
                            }
                            Object uploadedObj = parsed.get("uploaded");
                            Iterable uploadedList = uploadedObj instanceof List ? (List) uploadedObj : null;
                            if (uploadedList != null) {
                                for (Object uploadedElement : uploadedList) {
                                    String name = uploadedElement instanceof String ? (String) uploadedElement : null;
                                    if (name != null) {
                                        item.uploaded.add(name);
                                    }
                                }
                            }
                            Object failCodeObj = parsed.get("failCode");
                            item.failCode = failCodeObj instanceof String ? (String) failCodeObj : null;
                            Object attObj = parsed.get("attempts");
                            Double att = attObj instanceof Double ? (Double) attObj : null;
                            item.attempts = att != null ? (int) att.doubleValue() : 0;
                            Object errObj = parsed.get("lastError");
                            item.lastError = errObj instanceof String ? (String) errObj : null;
                            Object natObj = parsed.get("nextAttempt");
                            Double nat = natObj instanceof Double ? (Double) natObj : null;
                            item.nextAttempt = nat != null ? (long) nat.doubleValue() : 0L;
                            Object takesObj = parsed.get("takes");
                            String takesState = takesObj instanceof String ? (String) takesObj : null;
                            // Any takes value other than pending, sent or dropped is read as null.
                            if (takesState == null || !takesState.equals("pending") && !takesState.equals("sent") && !takesState.equals("dropped")) {
                                takesState = null;
                            }
                            item.takes = takesState;
                            Object takesAttObj = parsed.get("takesAttempts");
                            Double takesAtt = takesAttObj instanceof Double ? (Double) takesAttObj : null;
                            item.takesAttempts = takesAtt != null ? (int) takesAtt.doubleValue() : 0;
                            Object takesNatObj = parsed.get("takesNextAttempt");
                            Double takesNat = takesNatObj instanceof Double ? (Double) takesNatObj : null;
                            item.takesNextAttempt = takesNat != null ? (long) takesNat.doubleValue() : 0L;
                            Object refusedObj = parsed.get("takesRefused");
                            Boolean refused = refusedObj instanceof Boolean ? (Boolean) refusedObj : null;
                            item.takesRefused = refused != null ? refused.booleanValue() : false;
                            Object conObj = parsed.get("consent");
                            Double con = conObj instanceof Double ? (Double) conObj : null;
                            item.consent = con != null ? (int) con.doubleValue() : 0;
                        } else {
                            item = null;
                        }
                    } else {
                        item = null;
                    }
                    // An item.json whose id differs from the folder name is discarded.
                    if (item == null || !Intrinsics.areEqual(item.id, id)) {
                        item = null;
                    }
                    if (item != null) {
                        HashMap items = this.items;
                        Intrinsics.checkNotNull(id);
                        items.put(id, item);
                    }
                }
                // Consent checks are skipped for sessions still being recorded.
                boolean isReserved = RecordingSession.activeIds.contains(id);
                if (!isReserved) {
                    int consent;
                    // Consent comes from the item, or from capture.json when no item.json could be
                    // read; missing values count as 0.
                    if (item != null) {
                        consent = item.consent;
                    } else {
                        Map capture;
                        try {
                            Serializable json = Helpers.parseJson(FilesKt.readText(new File(folder, "capture.json"), Charsets.UTF_8));
                            if (json instanceof Map) {
                                capture = (Map) json;
                            } else {
                                capture = null;
                            }
                        } catch (Exception e) {
                            capture = null;
                        }
                        Object conObj = capture != null ? capture.get("consent") : null;
                        Double con = conObj instanceof Double ? (Double) conObj : null;
                        consent = con != null ? (int) con.doubleValue() : 0;
                    }
                    // Below the store's deletedBelow level a session is removed whatever its
                    // state.
                    if (consent < minContributeConsent) {
                        markRemoved(folder);
                        continue;
                    }
                    // With consent not granted, or a consent level different from the store's
                    // changes value, unknown or active sessions are removed, while finished ones
                    // stay but lose pending takes. Example: item consent 2 with changes 3 drops
                    // them.
                    if (!consentMode || consent != userConsentLevel) {
                        if (item == null || Intrinsics.areEqual(item.state, "active")) {
                            markRemoved(folder);
                            continue;
                        }
                        if (Intrinsics.areEqual(item.takes, "pending")) {
                            markTakes(item, "dropped");
                            try {
                                new File(folder, "takes.json").delete();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // A new item is created only if none exists: a recording session needs at least
                // one segment, and a non-recording one needs end.json or a successful
                // repairSession.
                if (item == null && (!isReserved || !SessionFiles.readSegments(folder).isEmpty())
                        && (isReserved || new File(folder, "end.json").exists() || SessionFiles.repairSession(folder))) {
                    Intrinsics.checkNotNull(id);
                    Collection collection = this.items.values();
                    Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
                    Iterator iterator = ((Iterable) collection).iterator();
                    // The new seq is the highest seq in memory plus one, or 1 for an empty queue.
                    // Example: seqs 3 and 7 give 8.
                    Integer highestSeq;
                    if (!iterator.hasNext()) {
                        highestSeq = null;
                    } else {
                        highestSeq = ((UploadItem) iterator.next()).seq;
                        while (iterator.hasNext()) {
                            Integer newSeq = ((UploadItem) iterator.next()).seq;
                            if (highestSeq.compareTo(newSeq) < 0) {
                                highestSeq = newSeq;
                            }
                        }
                    }
                    int nextSeq = highestSeq != null ? highestSeq : 0;
                    nextSeq++;
                    Map capture;
                    try {
                        Serializable json = Helpers.parseJson(FilesKt.readText(new File(folder, "capture.json"), Charsets.UTF_8));
                        if (json instanceof Map) {
                            capture = (Map) json;
                        } else {
                            capture = null;
                        }
                    } catch (Exception e) {
                        capture = null;
                    }
                    Object conObj = capture != null ? capture.get("consent") : null;
                    if (conObj instanceof Double) {
                        captureConsent = (Double) conObj;
                    }
                    int consent = captureConsent != null ? (int) captureConsent.doubleValue() : 0;
                    UploadItem newItem = new UploadItem(nextSeq, consent, 16380, id);
                    this.items.put(id, newItem);
                    // persist writes item.json, so the next reload finds this item instead of
                    // creating it again.
                    persist(newItem);
                }
            } else if (!RecordingSession.activeIds.contains(id)) {
                markRemoved(folder);
            }
        }
        // Final sweep over a copy: an active item whose session is not recording, has no end.json
        // and cannot be repaired is forgotten; its folder stays, and removedIds keeps it from
        // being reloaded.
        Collection collection = this.items.values();
        Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
        for (UploadItem item : (List<UploadItem>) CollectionsKt.toList((Iterable) collection)) {
            if (Intrinsics.areEqual(item.state, "active")) {
                File folder = new File(this.directory, item.id);
                if (!RecordingSession.activeIds.contains(item.id) && !new File(folder, "end.json").exists() && !SessionFiles.repairSession(folder)) {
                    forget(item.id);
                }
            }
        }
    }

    /**
     * Runs one server call with shared error handling. Every path returns null except a success
     * answer; before each null a retry, failure or state change has been recorded unless offline
     * or suspended. Callers read networkFailed to tell a thrown call from a refused answer.
     */
    public final HttpResponse request(String id, String path, Function0 block) {
        this.networkFailed = false;
        if (isOnline()) {
            HttpResponse response;
            try {
                if (false) {
                    throw (ApiException) null;
                }
                response = (HttpResponse) block.invoke();
            } catch (ApiException ex) {
                // A throw during suspension is taken as the result of the cancel, so no retry is
                // stored.
                if (isSuspended()) {
                    return null;
                }
                this.networkFailed = true;
                ApiError cause = ex.error;
                // A missing status counts as retryable, so a failure without an API error also
                // signals congestion.
                if (shouldRetry(cause != null ? Integer.valueOf(cause.status) : null)) {
                    this.bitrateController.onCongestion();
                }
                String message = ex.getMessage();
                scheduleRetry(this, id, message == null ? "offline" : message, false, false, 0L, 28);
                return null;
            }
            if (!isSuspended()) {
                // onResponse runs for every answer, success included, so the shared rate limiter
                // sees all status codes.
                long retryLimit = this.rateLimiter.onResponse(response.statusCode, response.parseRetryAfter());
                if (response.isSuccess()) {
                    return response;
                }
                if (shouldRetry(response.statusCode)) {
                    this.bitrateController.onCongestion();
                }
                ApiError error = response.toApiException();
                UploadItem item;
                synchronized (this.items) {
                    item = (UploadItem) this.items.get(id);
                }
                int status = response.statusCode;
                // 429 waits at least the limiter's delay (mask 12 keeps minDelayMs); 408 uses
                // plain backoff.
                if (status == 429) {
                    scheduleRetry(this, id, error.toString(), false, false, retryLimit, 12);
                    return null;
                }
                if (status == 408) {
                    scheduleRetry(this, id, error.toString(), false, false, 0L, 28);
                    return null;
                }
                // Branches on the ActionCode ordinal, so the cases follow that enum's declaration
                // order; reordering its constants changes which branch runs.
                switch (error.action().ordinal()) {
                    case 0:
                        CloudManager.reportError(((SharingManager) this.client.manager).cloud, "other", "bad_request:".concat(path), null, 28);
                        failItem(id, error);
                        return null;
                    case 2:
                    case 3:
                    case 7: {
                        AttestationManager signedClient = ((SharingManager) this.client.manager).cloud.signedClient;
                        if (signedClient != null) {
                            signedClient.clearToken();
                        }
                        // The signed token is cleared so the next call gets a new one, and the
                        // retry is immediate while fewer than 3 attempts were made. Example:
                        // attempts 1 waits 0 s, attempts 3 waits 96–144 s.
                        scheduleRetry(this, id, error.toString(), (item != null ? item.attempts : 0) < 3, false, 0L, 24);
                        return null;
                    }
                    case 8:
                    case 9:
                    case 14:
                    case 15:
                        // These actions wait 1 h, except BACKOFF, which uses exponential backoff.
                        scheduleRetry(this, id, error.toString(), false, error.action() != ActionCode.BACKOFF, 0L, 20);
                        return null;
                    case 10: {
                        // The server refuses more segments: keep what was sent and drop the audio files.
                        UploadItem capped;
                        synchronized (this.items) {
                            capped = (UploadItem) this.items.get(id);
                        }
                        if (capped == null) {
                            return null;
                        }
                        try {
                            this.client.recordFailure("segment_cap", 403);
                        } catch (Exception e) {
                        }
                        capped.state = "uploaded";
                        capped.lastError = "segment_cap";
                        // Takes are still sent for sessions still recording or with a readable
                        // takes file.
                        if (RecordingSession.activeIds.contains(id) || SessionFiles.readTakes(new File(this.directory, id)) != null) {
                            capped.takes = "pending";
                        }
                        persist(capped);
                        File[] files = new File(this.directory, id).listFiles();
                        if (files == null) {
                            files = new File[0];
                        }
                        for (File file : files) {
                            String name = file.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            // Only audio files are deleted; JSON files stay for uploadTakes and
                            // later reloads.
                            if (StringsKt.endsWith(name, ".opus", false) || StringsKt.endsWith(name, ".oga", false)) {
                                file.delete();
                            }
                        }
                        return null;
                    }
                    default:
                        // These two codes also reset the contributor state before the item fails.
                        if (Intrinsics.areEqual(error.code, "contributor_revoked") || Intrinsics.areEqual(error.code, "contributor_key_mismatch")) {
                            ((SharingManager) this.client.manager).contributors.reset();
                        }
                        failItem(id, error);
                        return null;
                }
            }
        }
        return null;
    }

    /**
     * Sends take boundaries for a finished upload with takes pending. Returns false only when the
     * call throws while not suspended; every other outcome returns true, so processQueue moves on.
     */
    public final boolean uploadTakes(String id, String token) {
        File folder = new File(this.directory, id);
        UploadItem item;
        synchronized (this.items) {
            item = (UploadItem) this.items.get(id);
        }
        if (item != null && Intrinsics.areEqual(item.state, "uploaded") && Intrinsics.areEqual(item.takes, "pending")) {
            // Without end info a session still recording is left to wait, and any other has its
            // takes dropped.
            if (SessionFiles.readEndInfo(folder) == null) {
                if (!RecordingSession.activeIds.contains(id)) {
                    markTakes(item, "dropped");
                    return true;
                }
            } else {
                // After a segment cap, takes are trimmed to the end of the last uploaded segment
                // in ms, (granule - preSkip) * 1000 / sampleRate. Example: granule 96312, preSkip
                // 312, 48000 Hz gives 2000 ms; no uploaded segment gives 0.
                if (Intrinsics.areEqual(item.lastError, "segment_cap")) {
                    String extension = SessionFiles.segmentExtension(folder);
                    List segments = SessionFiles.readSegments(folder);
                    ListIterator iterator = segments.listIterator(segments.size());
                    SegmentMarker lastUploaded = null;
                    while (iterator.hasPrevious()) {
                        SegmentMarker segment = (SegmentMarker) iterator.previous();
                        if (item.uploaded.contains(String.format("seg-%05d", segment.index).concat(extension))) {
                            lastUploaded = segment;
                            break;
                        }
                    }
                    SessionFiles.trimTakes(folder, lastUploaded != null
                            ? Math.max(0L, lastUploaded.granule - SessionFiles.preSkip(folder)) * 1000 / SessionFiles.sampleRate(folder)
                            : 0L);
                }
                ArrayList takes = SessionFiles.readTakes(folder);
                if (takes == null) {
                    // No takes to send: the state is cleared to null, so the item is not picked
                    // for takes again.
                    markTakes(item, null);
                    return true;
                }
                byte[] body = Helpers.toJson(SessionFiles.takesToJson(takes)).getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(body, "getBytes(...)");
                Map session = SessionFiles.readJsonMap(new File(folder, "session.json"));
                Object contributor = session != null ? session.get("contributor") : null;
                String contributorId = contributor instanceof String ? (String) contributor : null;
                if (contributorId == null) {
                    contributorId = (String) this.contributors.invoke();
                }
                if (isOnline()) {
                    // The attempt is counted and stored before the call, so a crash during it
                    // still raises the next backoff.
                    item.takesAttempts++;
                    persist(item);
                    HttpResponse response;
                    try {
                        if (false) {
                            throw (ApiException) null;
                        }
                        response = this.api.uploadTake(token, id, contributorId, body);
                    } catch (ApiException ex) {
                        if (isSuspended()) {
                            return true;
                        }
                        scheduleTakesRetry(this, id, false, false, 0L, 14);
                        return false;
                    }
                    if (!isSuspended()) {
                        UploadItem current;
                        synchronized (this.items) {
                            current = (UploadItem) this.items.get(id);
                        }
                        // The item is read again, and the answer is ignored if takes stopped being
                        // pending meanwhile, for example after a withdraw.
                        if (current != null && Intrinsics.areEqual(current.takes, "pending")) {
                            ApiError error = response.toApiException();
                            long retryLimit = this.rateLimiter.onResponse(response.statusCode, response.parseRetryAfter());
                            if (response.isSuccess()) {
                                markTakes(current, "sent");
                                return true;
                            }
                            if (response.statusCode == 429) {
                                scheduleTakesRetry(this, id, false, false, retryLimit, 6);
                                return true;
                            }
                            // 401 or NEW_TOKEN clears the signed token and retries at once while
                            // fewer than 3 attempts were made; 408 and 5xx get plain backoff.
                            if (response.statusCode != 401 && error.action() != ActionCode.NEW_TOKEN) {
                                int status = response.statusCode;
                                if (status != 408 && status != 429 && status < 500) {
                                    // PAUSE_SHARING and NEED_ATTESTATION wait 1 h; the other 4xx
                                    // are handled below.
                                    if (error.action() != ActionCode.PAUSE_SHARING && error.action() != ActionCode.NEED_ATTESTATION) {
                                        if (response.statusCode == 400) {
                                            // A 400 is reported once per item through
                                            // takesRefused, which scheduleTakesRetry then
                                            // persists, and the takes stay pending with backoff.
                                            if (!current.takesRefused) {
                                                current.takesRefused = true;
                                                CloudManager.reportError(((SharingManager) this.client.manager).cloud, "other",
                                                        "bad_request:".concat("uploads_takes"), null, 28);
                                            }
                                            scheduleTakesRetry(this, id, false, false, 0L, 14);
                                            return true;
                                        }
                                        if (response.statusCode == 404) {
                                            if (this.goneNotified.compareAndSet(false, true)) {
                                                AppConfig config = ((SharingManager) this.client.manager).settings;
                                                if (config.debug) {
                                                    try {
                                                        config.sink.invoke("the server answered 404 to POST /v1/uploads/{id}/takes: the take boundaries of a recording are not sent (the recording is uploaded)");
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                            markTakes(current, "dropped");
                                            return true;
                                        }
                                        // Any other 4xx gives up on takes; the audio upload itself
                                        // stays done.
                                        markTakes(current, "dropped");
                                        return true;
                                    }
                                    scheduleTakesRetry(this, id, false, true, 0L, 10);
                                    return true;
                                }
                                scheduleTakesRetry(this, id, false, false, 0L, 14);
                                return true;
                            }
                            AttestationManager signedClient = ((SharingManager) this.client.manager).cloud.signedClient;
                            if (signedClient != null) {
                                signedClient.clearToken();
                            }
                            scheduleTakesRetry(this, id, current.takesAttempts < 3, false, 0L, 12);
                            return true;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Drives one active session: starts it on the server if needed, uploads each segment not yet
     * sent in order, fetches URLs ahead while recording continues, and once all segments of an
     * ended session are sent marks it uploaded and sends takes. Returns false only after a thrown
     * call, which ends the drain.
     */
    public final boolean uploadSegments(String id, String token) {
        File dir = new File(this.directory, id);
        UploadItem item;
        synchronized (this.items) {
            item = (UploadItem) this.items.get(id);
        }
        if (item == null) {
            return true;
        }
        // Items no longer active only have their takes left to send.
        if (!Intrinsics.areEqual(item.state, "active")) {
            return uploadTakes(id, token);
        }
        List segments = SessionFiles.readSegments(dir);
        SegmentEnd end = SessionFiles.readEndInfo(dir);
        if (!item.started) {
            // A session with no segments yet is not started.
            if (segments.isEmpty()) {
                return true;
            }
            byte[] startBody;
            try {
                // An unreadable session.json leaves the item for the next pass.
                startBody = FilesKt.readBytes(new File(dir, "session.json"));
            } catch (Exception e) {
                return true;
            }
            if (!isOnline()) {
                return true;
            }
            // The attempt is counted before the start call so repeated start failures back off
            // further.
            item.attempts++;
            persist(item);
            HttpResponse response = request(id, "uploads", new DeferredAction(this, token, id, startBody, 2));
            if (response == null) {
                // A refused answer returns true and the pass moves on; a thrown call returns
                // false.
                return !this.networkFailed;
            }
            TreeMap urls = parseUploadUrls(response, id);
            if (urls == null) {
                scheduleRetry(this, id, "no upload URLs in the answer", false, false, 0L, 28);
                return true;
            }
            // The item is read again after the call, since it may have been forgotten meanwhile.
            synchronized (this.items) {
                item = (UploadItem) this.items.get(id);
            }
            if (item == null) {
                return true;
            }
            item.started = true;
            item.urls.putAll(urls);
            persist(item);
        }
        String extension = SessionFiles.segmentExtension(dir);
        Iterator it = segments.iterator();
        while (it.hasNext()) {
            SegmentMarker segment = (SegmentMarker) it.next();
            String segmentName = String.format("seg-%05d", segment.index).concat(extension);
            if (!item.uploaded.contains(segmentName)) {
                Pair urlInfo = (Pair) item.urls.get(segment.index);
                // Fetch new URLs when missing or expiring within 5 minutes.
                if (urlInfo == null || ((Number) urlInfo.getSecond()).longValue() - ((Number) this.clock.invoke()).longValue() / 1000 <= 300L) {
                    if (!refreshUrls(segment.index, id, token)) {
                        return !this.networkFailed;
                    }
                    synchronized (this.items) {
                        item = (UploadItem) this.items.get(id);
                    }
                    if (item == null) {
                        return true;
                    }
                }
                Pair urlInfo2 = (Pair) item.urls.get(segment.index);
                // No URL even after a refresh, or going offline, ends this item's turn without a
                // retry.
                if (urlInfo2 == null || !isOnline()) {
                    return true;
                }
                HttpResponse response2;
                try {
                    MediaShareApiHandler mediaShareApiHandler = this.api;
                    String url = (String) urlInfo2.getFirst();
                    response2 = mediaShareApiHandler.uploadSegment(new File(dir, segmentName), url);
                } catch (ApiException ex) {
                    if (isSuspended()) {
                        return true;
                    }
                    // A thrown PUT counts as congestion and returns false, which ends the whole
                    // drain pass.
                    this.bitrateController.onCongestion();
                    scheduleRetry(this, id, "PUT " + segmentName + ": " + ex.getMessage(), false, false, 0L, 28);
                    return false;
                }
                if (isSuspended()) {
                    return true;
                }
                synchronized (this.items) {
                    item = (UploadItem) this.items.get(id);
                }
                // Upload results are dropped if the item was forgotten or its state changed during
                // the PUT.
                if (item == null || !Intrinsics.areEqual(item.state, "active")) {
                    return true;
                }
                long retryLimit = this.rateLimiter.onResponse(response2.statusCode, response2.parseRetryAfter());
                if (response2.isSuccess()) {
                    // Success records the name, frees the URL and deletes the local file, then the
                    // loop goes on to the next segment.
                    item.uploaded.add(segmentName);
                    item.urls.remove(Integer.valueOf(segment.index));
                    item.lastError = null;
                    persist(item);
                    new File(dir, segmentName).delete();
                    // remainingSeconds reloads from disk under the items lock on each uploaded
                    // segment.
                    this.bitrateController.onReport(remainingSeconds());
                    continue;
                }
                if (shouldRetry(response2.statusCode)) {
                    this.bitrateController.onCongestion();
                }
                item.attempts++;
                // A 403 drops this URL so it is fetched again, and up to 4 attempts retry at once.
                // Mask 8 keeps the limiter delay as the minimum.
                if (response2.statusCode == 403) {
                    item.urls.remove(Integer.valueOf(segment.index));
                }
                persist(item);
                scheduleRetry(this, id, "PUT " + segmentName + ": HTTP " + response2.statusCode,
                        response2.statusCode == 403 && item.attempts < 5, false, retryLimit, 8);
                return true;
            }
        }
        // While recording goes on, fetch URLs ahead of the last known segment.
        Integer lastUrlIndex = (Integer) CollectionsKt.maxOrNull((Iterable<Integer>) item.urls.keySet());
        if (end == null && lastUrlIndex != null) {
            int highest = lastUrlIndex;
            SegmentMarker lastSegment = (SegmentMarker) CollectionsKt.lastOrNull(segments);
            // When the highest known URL index is within 5 of the last segment written, more are
            // requested. Example: URLs up to 12 and last segment 8 gives 4, so refreshUrls(13).
            if (highest - (lastSegment != null ? lastSegment.index : 0) <= 5 && !refreshUrls(lastUrlIndex.intValue() + 1, id, token)) {
                return !this.networkFailed;
            }
        }
        UploadItem current;
        synchronized (this.items) {
            current = (UploadItem) this.items.get(id);
        }
        // Completion needs end info, a started upload and a non-empty segment list, each segment
        // of which has been uploaded.
        if (current == null || end == null || !current.started || segments.isEmpty()) {
            return true;
        }
        for (Object element : segments) {
            SegmentMarker segment = (SegmentMarker) element;
            if (!current.uploaded.contains(String.format("seg-%05d", segment.index).concat(extension))) {
                return true;
            }
        }
        // A suspension here leaves the item active rather than finishing it during the cancel.
        if (isSuspended()) {
            return true;
        }
        current.state = "uploaded";
        current.lastError = null;
        current.nextAttempt = 0L;
        current.urls.clear();
        // Takes become pending only when a takes file can be read.
        if (SessionFiles.readTakes(dir) != null) {
            current.takes = "pending";
        }
        persist(current);
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (File file : files) {
            String name = file.getName();
            // item.json, end.json, session.json, takes.json and seg-*.json files are kept; every
            // other file is deleted.
            if (!Intrinsics.areEqual(name, "item.json") && !Intrinsics.areEqual(name, "end.json")
                    && !Intrinsics.areEqual(name, "session.json") && !Intrinsics.areEqual(name, "takes.json")) {
                Intrinsics.checkNotNull(name);
                if (!StringsKt.startsWith(name, "seg-", false) || !StringsKt.endsWith(name, ".json", false)) {
                    file.delete();
                }
            }
        }
        this.client.resetContributor(id);
        // Takes are sent in the same pass instead of waiting for a later one.
        return uploadTakes(id, token);
    }

    /**
     * Runs block with uploads held off: new drains refuse to start, the running drain's token is
     * cancelled, and up to 2 s is spent waiting for it to stop. The block runs even if the drain
     * has not stopped by then. Nested calls on one thread just run the block.
     */
    public final Object runSuspended(Function0 block) {
        try {
            Object previous = this.threadSuspended.get();
            Boolean active = Boolean.TRUE;
            if (Intrinsics.areEqual(previous, active)) {
                return block.invoke();
            }
            this.threadSuspended.set(active);
            ThreadLocal current = CallbackHolder.CURRENT;
            // This thread's current holder is null during the block and restored afterwards.
            CallbackHolder previousToken = ReportCodec.swapCurrent(null);
            CallbackHolder token;
            synchronized (this.lock) {
                this.suspendDepth++;
                this.suspended = true;
                token = this.drainToken;
            }
            try {
                // The token is cancelled outside lock, so the drain sees isSuspended true at its
                // next check.
                if (token != null) {
                    token.cancel();
                }
                // Wait up to 2 s for a drain on another thread to stop.
                synchronized (this.lock) {
                    if (this.drainThread != Thread.currentThread()) {
                        long deadline = System.nanoTime() + 2000000000L;
                        while (this.draining) {
                            // The remaining wait is recomputed after each wakeup, so notifyAll or
                            // a spurious wakeup does not extend the 2 s limit.
                            long waitMs = (deadline - System.nanoTime()) / 1000000;
                            if (waitMs <= 0L) {
                                break;
                            }
                            this.lock.wait(waitMs);
                        }
                    }
                }
                return block.invoke();
            } finally {
                synchronized (this.lock) {
                    // suspended stays true until the last overlapping call ends. Example: two
                    // calls give depth 2, and the first finally leaves 1, still suspended.
                    this.suspended = --this.suspendDepth > 0;
                }
                ThreadLocal current2 = CallbackHolder.CURRENT;
                ReportCodec.swapCurrent(previousToken);
                this.threadSuspended.remove();
            }
        } catch (Throwable thrown) {
            // Rethrows anything, including the InterruptedException that wait may throw, without
            // declaring a checked exception.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T makes the compiler treat any throwable as unchecked; the
     * RuntimeException return type only lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
