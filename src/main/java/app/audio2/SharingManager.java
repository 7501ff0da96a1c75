/*
 * Coordinates sharing consent: every prompt event goes through applyEvent, which runs
 * ConsentPolicy.transition on a snapshot of ConsentStore under the store's lock and writes the
 * result back. The prompt methods hand Consent sheets or LazyFlag cards to the presenter function
 * and track them in the volatile openPrompt and currentPrompt fields, which closeOpenPrompt,
 * onPromptGone and dismissCurrent read and clear. canShare combines remote-config eligibility with
 * the stored grant, submit delivers through the UploadQueue, and reset erases the outbox, the take
 * sequence and the contributor in a fixed order. The constructor also detects a first launch from
 * marker files and retries an unfinished deletion.
 */
package app.audio2;

import ai.quaroren.tajweedformer.core.CoreCallback2;
import ai.quaroren.tajweedformer.core.FailoverEvent;
import kotlin.jvm.functions.Function1;
import app.cloud.AppConfig;
import app.cloud.AttestationManager;
import app.cloud.CardVisibilityAction;
import app.cloud.CloudManager;
import app.cloud.ConfigCache;
import app.cloud.RemoteConfig;
import app.cloud.CloudSettings;
import app.cloud.UiAction;
import app.cloud.UiDispatcher;
import app.jobs.IndexedJob;

import app.zenbenex.StorageFailedException;
import app.zenbenex.TakeSequenceStore;
import app.tasks.IndexedTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import kotlin.Lazy;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Coordinates the consent prompt, the persisted consent state and delivery of
 * takes for sharing.
 */
public final class SharingManager {
    public static final Set deviceClasses = SetsKt.setOf(new String[]{"built_in", "wired", "usb", "bluetooth", "car",
            "continuity", "other", "unknown"});
    /** Copy built for the current overrides; null when it must be rebuilt. */
    public volatile LocalizedStrings cachedCopy;
    /**
     * Receives each prompt to display; while it is null, presentAsk withdraws the ask and
     * answerOpen shows nothing.
     */
    public volatile Function1 presenter;
    /**
     * While non-null, presentAsk ignores the presenter and withdraws the ask instead of showing
     * it.
     */
    public volatile Long pendingSince;
    /** Pending stagger timer. */
    public volatile ScheduledFuture staggerTimer;
    /** Action waiting for the stagger timer. */
    public volatile Runnable pendingAction;
    /** ProcessResult currently handed to the presenter. */
    public volatile ProcessResult currentPrompt;
    /** ProcessResult that {@link #closeOpenPrompt()} closes. */
    public volatile ProcessResult openPrompt;
    public final CloudManager cloud;
    public final AppConfig settings;
    public final File dir;
    public final ContributorStore contributors;
    public final ConsentStore store;
    /** True only on an install with no prior opt-in state. */
    public final boolean firstLaunch;
    public volatile Object overrides;
    public final UploadQueue outbox;
    public final AudioStreamer takes;
    public volatile long staggerDelayMs;
    public final Lazy lazyValue;

    /**
     * Sets up the stores under cacheDir/sharing, decides firstLaunch, wires the outbox and take
     * streamer to this manager, and resumes a reset left unfinished before setting the 3000 ms
     * stagger default.
     */
    public SharingManager(CloudManager cloud) {
        this.cloud = cloud;
        settings = cloud.environment;
        dir = new File(settings.cacheDir, "sharing");
        contributors = new ContributorStore(dir, settings.keyring, settings.random);
        store = new ConsentStore(new File(dir, "state.json"), settings.timeSource);
        File cloudDir = new File(settings.cacheDir, "cloud");
        File started = new File(cloudDir, "started");
        // The started marker under cacheDir/cloud is checked only while it is absent; once it is
        // written, later constructions leave first false. A failed write is ignored, so the check
        // runs again next time.
        boolean exists = started.exists();
        boolean first = false;
        if (!exists) {
            // Either state.json or the installed marker counts as prior state.
            if (new File(dir, "state.json").exists() || new File(cloudDir, "installed").exists()) {
                first = true;
            }
            try {
                cloudDir.mkdirs();
                FilesKt.writeText(started, "", Charsets.UTF_8);
            } catch (Exception ignored) {}
            // first held "prior state exists" until here
            first ^= true;
        }
        // After the inversion, first means no prior state: with neither file present it is true,
        // and when the started marker already existed it stays false.
        firstLaunch = first;
        overrides = MapsKt.emptyMap();
        outbox = new UploadQueue(new File(settings.cacheDir, "outbox"), cloud.pipeline, new ActionTask(this, 2),
                new IndexedTask(16, this), settings.timeSource, new ActionTask(this, 3));
        takes = new AudioStreamer(settings.timeSource, new ActionTask(this, 8), new ActionTask(this, 9),
                new CoreCallback2(1, this, SharingManager.class, "identity",
                "identity(Lai/quaroren/tajweedformer/cloud/ZenbenexObserver$SessionStart;)Ljava/lang/Object;", 0, 4),
                new ConsentFunction(2, this, SharingManager.class, "open",
                "open(Lai/quaroren/tajweedformer/cloud/ZenbenexObserver$SessionStart;Lai/quaroren/tajweedformer/sharing/RecordingOrder;)Lai/quaroren/tajweedformer/sharing/Recording;",
                0, 0, 1), new TakeSequenceStore(new File(dir, "take-seq.json")));
        // reset() clears deletionUnfinished only as its last step, so a reset that throws here leaves
        // the flag set instead of failing construction.
        if (store.deletionUnfinished) {
            try {
                reset();
            } catch (Exception ignored) {}
        }
        staggerDelayMs = 3000L;
        lazyValue = kotlin.LazyKt.lazy(ConsentTask.SCHEDULER_B);
    }

    /**
     * Feeds a "shown" event with mask 62, so only the type is set. If the policy returns action
     * "none", nothing is posted and false is returned; otherwise UiAction 2 is posted to the UI
     * dispatcher.
     */
    public static final boolean markShown(SharingManager manager) {
        if (Intrinsics.areEqual(manager.applyEvent(new Event("shown", null, null, null, null, null, 62)).action, "none")) {
            return false;
        }
        UiDispatcher ui = manager.cloud.ui;
        ui.post(new UiAction(ui, 2));
        return true;
    }

    /**
     * Only Consent and LazyFlag prompts are closed; openPrompt is cleared in every case, so a
     * second call does nothing.
     */
    public final void closeOpenPrompt() {
        ProcessResult prompt = openPrompt;
        if (prompt instanceof Consent) {
            ((Consent) prompt).close();
        } else if (prompt instanceof LazyFlag) {
            ((LazyFlag) prompt).close();
        }
        openPrompt = null;
    }

    /**
     * The action is dropped before the timer is cancelled, and cancel(false) does not interrupt an
     * action that is already running.
     */
    public final void cancelPending() {
        pendingAction = null;
        Future timer = staggerTimer;
        if (timer != null) {
            timer.cancel(false);
        }
        staggerTimer = null;
    }

    public final Decision applyEvent(Event event) {
        ConsentStore store = this.store;
        // The ask is read before the transition so the card-hiding check afterwards can compare
        // the old ask with the new one.
        Ask previousAsk = store.tracker.ask;
        RemoteConfig snapshot = cloud.configStore.load();
        // share_ask comes from the flags map of the raw remote config; it is null when no config
        // is cached or when flags is not a map.
        Object askConfig = snapshot != null && snapshot.raw.get("flags") instanceof Map ? ((Map) snapshot.raw.get("flags")).get("share_ask") : null;
        long now = ((Number) settings.timeSource.invoke()).longValue();
        // The zone offset is passed in minutes: an offset of 10800000 ms becomes 180.
        Now wallTime = new Now(now, TimeZone.getDefault().getOffset(now) / 60000);
        Decision decision;
        // Holding the store lock makes the snapshot, transition, write-back and save one step for
        // other code synchronized on the store.
        synchronized (store) {
            ConsentState before = new ConsentState(store.consent.label, store.asks, store.sessions, store.lastAskSession,
                    store.installedAt, store.lastAskAt, store.lastAskDay, store.tracker);
            decision = ConsentPolicy.transition(before, event, askConfig, wallTime);
            // Both states pass through the same copy call before being compared, so only the
            // fields that copy keeps decide whether to save; a null installedAt always forces a
            // save.
            ConsentState after = decision.state;
            // the ask history alone changing does not need a save once the state exists
            int dirty = ConsentState.copy(after, null, 0, 0, 0, null, null, new AppState(), 127)
                    .equals(ConsentState.copy(before, null, 0, 0, 0, null, null, new AppState(), 127))
                    && store.installedAt != null ? 0 : 1;
            // Every counter and timestamp is copied back even when no save follows, so the
            // in-memory store reflects the latest transition.
            store.asks = after.asks;
            store.sessions = after.sessions;
            store.lastAskSession = after.lastAskSession;
            store.installedAt = after.installedAt;
            store.lastAskAt = after.lastAskAt;
            store.lastAskDay = after.lastAskDay;
            store.tracker = after.app;
            // The stored consent label changes here only toward "declined" or "final"; any other
            // new label is not written. The matching ConsentResult is found by its label, and no
            // match throws NoSuchElementException.
            if (!Intrinsics.areEqual(after.consent, store.consent.label)
                    && (Intrinsics.areEqual(after.consent, "declined") || Intrinsics.areEqual(after.consent, "final"))) {
                ConsentResult[] statuses = ConsentResult.values();
                int length = statuses.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        throw new NoSuchElementException("Array contains no element matching the predicate.");
                    }
                    ConsentResult status = statuses[index];
                    if (status.label.equals(after.consent)) {
                        store.consent = status;
                        // decidedAt is in seconds: a clock reading of 5999 ms gives 5.
                        store.decidedAt = ((Number) store.clock.invoke()).longValue() / 1000;
                        break;
                    }
                    index++;
                }
            }
            if (dirty != 0) {
                store.trySave();
            }
        }
        // A card that had been shown is hidden when the transition removed its ask because a take
        // started or the ask was withdrawn.
        if (previousAsk != null && previousAsk.shown && previousAsk.kind.equals("card") && this.store.tracker.ask == null
                && SetsKt.setOf(new String[]{"take_start", "withdrawn"}).contains(event.type)) {
            UiDispatcher ui = cloud.ui;
            ui.post(new CardVisibilityAction(false, ui));
        }
        return decision;
    }

    /**
     * The open prompt is closed before the event is applied, and mask 46 keeps only type and
     * answer. The card is hidden only when the decision carries no reason.
     */
    public final void answerNotNow() {
        closeOpenPrompt();
        Decision decision = applyEvent(new Event("answer", null, null, null, "not_now", null, 46));
        currentPrompt = null;
        if (decision.why == null) {
            UiDispatcher ui = cloud.ui;
            ui.post(new CardVisibilityAction(false, ui));
        }
    }

    /**
     * Contributor state is loaded under its lock; a KeyValueMessage result is a storage failure
     * and is thrown with its key. OFFLINE and REFUSED outcomes also schedule a session upload.
     * Every outcome is returned, and any throwable is rethrown unchanged through sneakyThrow.
     */
    public final ShareOutcome submit() {
        try {
            ContributorStore contributors = this.contributors;
            EventBridge loaded;
            synchronized (contributors.lock) {
                loaded = contributors.loadState();
            }
            if (loaded instanceof KeyValueMessage) {
                throw new StorageFailedException("sharing: ".concat(((KeyValueMessage) loaded).key), null);
            }
            ShareOutcome result = (ShareOutcome) outbox.runSuspended(new FailoverEvent(12, loaded, this));
            if (result != ShareOutcome.OFFLINE && result != ShareOutcome.REFUSED) {
                return result;
            }
            settings.analytics.scheduleSessionUpload(cloud);
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Order: clear the outbox, reset the take sequence, run the second outbox job, erase the
     * contributor, then clear deletionUnfinished and save. Clearing the flag last keeps an interrupted
     * reset marked as pending.
     */
    public final void reset() {
        UploadQueue outbox = this.outbox;
        ActionTask callback = new ActionTask(this, 10);
        outbox.runSuspended(new FailoverEvent(11, callback, outbox));
        AudioStreamer takes = this.takes;
        Found found;
        // Locks the streamer and then its sequence store, in that order, while zeroing the session
        // count and last stop time and deleting the sequence file; a failed delete is ignored.
        synchronized (takes) {
            TakeSequenceStore sequence = takes.sharedState;
            synchronized (sequence) {
                sequence.sessionCount = 0;
                found = null;
                sequence.lastStopAt = null;
                try {
                    ((File) sequence.file).delete();
                } catch (Exception ignored) {}
            }
        }
        UploadQueue outboxAgain = this.outbox;
        outboxAgain.runSuspended(new IndexedJob(17, outboxAgain));
        ContributorStore contributors = this.contributors;
        Object lock = contributors.lock;
        boolean stored;
        // The contributor is erased only when an id is stored and a device key for that id is also
        // found. found starts as null, so a read that is not Found means there is nothing to
        // erase.
        check: {
            synchronized (lock) {
                ReadResult current = contributors.readContributorId();
                if (current instanceof Found) {
                    found = (Found) current;
                }
                if (found != null) {
                    String id = (String) found.value;
                    if (id != null) {
                        stored = contributors.readDeviceKey(id) instanceof Found;
                        break check;
                    }
                }
                stored = false;
            }
        }
        if (stored) {
            this.contributors.reset();
        }
        ConsentStore store = this.store;
        // Clearing the flag and saving under the store lock come last, after every erase step has
        // returned.
        synchronized (store) {
            store.deletionUnfinished = false;
            store.trySave();
        }
    }

    /**
     * Both remote eligibility and the stored grant are required.
     */
    public final boolean canShare() {
        return isEligible() && store.isGranted();
    }

    /**
     * Requires a cached config whose sharing settings have sharingEnabled exactly TRUE. The trust
     * mode comes from uploadTrust for this platform, defaulting to "off" on web and "attested"
     * elsewhere. "capped" needs only an attestation manager, "attested" also needs a valid token,
     * and any other mode yields false.
     */
    public final boolean isEligible() {
        CloudManager cloud = this.cloud;
        ConfigCache remoteConfig = cloud.configStore;
        AttestationManager attestation = cloud.signedClient;
        RemoteConfig snapshot = remoteConfig.load();
        if (snapshot != null) {
            CloudSettings sharing = snapshot.settings;
            if (sharing != null && Intrinsics.areEqual(sharing.sharingEnabled, Boolean.TRUE)) {
                String platform = settings.identity.platform;
                String mode = (String) sharing.uploadTrust.get(platform);
                if (mode == null) {
                    if (platform.equals("web")) {
                        mode = "off";
                    } else {
                        mode = "attested";
                    }
                }
                if (mode.equals("capped") ? attestation != null
                        : mode.equals("attested") && attestation != null && attestation.hasValidToken()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final LocalizedStrings currentCopy() {
        List supported = LocalizedStrings.languageCodes;
        String tag = (String) settings.localeTag.invoke();
        // A null tag falls back to "en". The language is the part before '-' and then before '_',
        // so "pt-BR" gives "pt" and "in_ID" gives "in", which is then mapped to "id".
        String lower = (tag == null ? "en" : tag).toLowerCase(Locale.ROOT);
        String language = StringsKt.substringBefore(lower, '-', lower);
        language = StringsKt.substringBefore(language, '_', language);
        if (language.equals("in")) {
            language = "id";
        }
        LocalizedStrings copy;
        // English, unsupported languages and a failed load all use the default deck.
        if (!language.equals("en") && LocalizedStrings.languageCodes.contains(language)) {
            copy = SessionFiles.load(language);
            if (copy == null) {
                copy = SessionFiles.defaultDeck();
            }
        } else {
            copy = SessionFiles.defaultDeck();
        }
        Object overrides = this.overrides;
        // Without overrides, the base copy is returned and nothing is cached.
        if (((Map) overrides).isEmpty()) {
            return copy;
        }
        LocalizedStrings cached = this.cachedCopy;
        // The cached copy is reused only for the same language and equal overrides; setOverrides
        // nulls it.
        if (cached != null && cached.language.equals(copy.language) && cached.overrides.equals(overrides)) {
            return cached;
        }
        String locale = copy.language;
        Object baseOverrides = copy.overrides;
        LinkedHashMap sanitized = ConsentText.withOverrides((Map) overrides);
        // If sanitizing leaves nothing, a base copy that already carries overrides is replaced by
        // a fresh one for its language.
        if (sanitized.isEmpty()) {
            if (!((Map) baseOverrides).isEmpty()) {
                copy = SessionFiles.forLanguage(locale);
            }
        } else {
            // Override strings are layered on a base without overrides, reloading one when the
            // current copy already has some.
            LinkedHashMap baseStrings = ((Map) baseOverrides).isEmpty() ? copy.strings : SessionFiles.forLanguage(locale).strings;
            LinkedHashMap strings = new LinkedHashMap<>(baseStrings);
            Map baseMinutes = ((Map) baseOverrides).isEmpty() ? copy.fallbackStrings : SessionFiles.forLanguage(locale).fallbackStrings;
            Map minutes = new LinkedHashMap<>(baseMinutes);
            for (Map.Entry entry : (Set<Map.Entry>) sanitized.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // Keys under "impact.minutes." go to the fallback strings with the prefix removed,
                // so "impact.minutes.5" is stored as "5".
                if (key.startsWith("impact.minutes.")) {
                    minutes.put(StringsKt.removePrefix(key, "impact.minutes."), value);
                    continue;
                }
                strings.put(key, value);
            }
            // The consent version becomes "custom-" plus the first 24 characters of a fingerprint
            // of the bundled version and the overrides, so each distinct override set gets its own
            // version.
            String baseVersion = copy.bundledConsentVersion;
            String version = !sanitized.isEmpty()
                    ? "custom-".concat(StringsKt.take(ConsentText.fingerprint(baseVersion, sanitized), 24))
                    : baseVersion;
            copy = new LocalizedStrings(copy.language, copy.copyVersion, version, copy.deleteDays, copy.isRtl, strings, minutes,
                    copy.hasHadithSource, copy.deleteTiming, copy.bundledConsentVersion, sanitized);
        }
        this.cachedCopy = copy;
        return copy;
    }

    /**
     * Reacts only when the prompt that went away is the one currently presented; an ask that was
     * never marked shown is then withdrawn.
     */
    public final void onPromptGone(ProcessResult r) {
        if ((r instanceof Consent || r instanceof LazyFlag) && currentPrompt == r) {
            currentPrompt = null;
            Ask ask = store.tracker.ask;
            if (ask != null && !ask.shown) {
                applyEvent(new Event("withdrawn", null, null, null, null, null, 62));
            }
        }
    }

    /**
     * Shows a first-stage sheet only when the policy answers "sheet" and a presenter is set. Both
     * prompt fields are set before the presenter runs, so its callbacks see them.
     */
    public final void answerOpen() {
        if (Intrinsics.areEqual(applyEvent(new Event("answer", null, null, null, "open", null, 46)).action, "sheet")) {
            Function1 presenter = this.presenter;
            if (presenter != null) {
                Consent sheet = new Consent(PromptStage.FIRST, ConsentTask.TRUE_A);
                openPrompt = sheet;
                currentPrompt = sheet;
                presenter.invoke(sheet);
                return;
            }
        }
    }

    /**
     * Does nothing when there is no ask or it was already shown. Without a presenter, or while
     * pendingSince is set, the ask is withdrawn. A "sheet" ask opens a first-stage Consent, and
     * any other kind becomes a LazyFlag card.
     */
    public final void presentAsk() {
        Ask ask = store.tracker.ask;
        if (ask == null || ask.shown) {
            return;
        }
        Function1 presenter = this.presenter;
        if (presenter != null) {
            if (pendingSince != null) {
                presenter = null;
            }
            if (presenter != null) {
                LocalizedStrings copy = currentCopy();
                ProcessResult prompt;
                if (ask.kind.equals("sheet")) {
                    PromptStage kind = PromptStage.FIRST;
                    prompt = new Consent(kind, new ActionTask(this, 0));
                    openPrompt = prompt;
                } else {
                    List required = ConsentText.CARD_KEYS;
                    // A null or empty key list skips the check and goes straight to the card.
                    if (required == null || !required.isEmpty()) {
                        // a card missing any required line falls back to the re-ask sheet
                        for (String key : (List<String>) required) {
                            CharSequence text = (CharSequence) copy.strings.get(key);
                            if (text != null && text.length() != 0) {
                                continue;
                            }
                            prompt = new Consent(PromptStage.REASK, new ActionTask(this, 7));
                            openPrompt = prompt;
                            currentPrompt = prompt;
                            presenter.invoke(prompt);
                            return;
                        }
                    }
                    prompt = openPrompt = new LazyFlag(copy.lookupString("card.line"), copy.lookupString("card.open"),
                            copy.lookupString("card.not_now"), new ActionTask(this, 4), new ActionTask(this, 5),
                            new ActionTask(this, 6));
                }
                currentPrompt = prompt;
                presenter.invoke(prompt);
                return;
            }
        }
        applyEvent(new Event("withdrawn", null, null, null, null, null, 62));
    }

    /**
     * A null map counts as empty, and the cached copy is dropped so currentCopy rebuilds it.
     */
    public final void setOverrides(Map map) {
        overrides = ConsentText.withOverrides(map == null ? MapsKt.emptyMap() : map);
        cachedCopy = null;
    }

    /**
     * currentPrompt is cleared before the fallback runs, so a re-entrant call finds nothing;
     * exceptions from the fallback are swallowed.
     */
    public final void dismissCurrent() {
        ProcessResult current = this.currentPrompt;
        if (current != null) {
            this.currentPrompt = null;
            try {
                if (current instanceof LazyFlag) {
                    ((Function0) ((LazyFlag) current).fallback).invoke();
                    return;
                }
                if (current instanceof Consent) {
                    ((Function0) ((Consent) current).fallback).invoke();
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * The unchecked cast lets a checked throwable leave submit without wrapping. The method never
     * returns, and its return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
