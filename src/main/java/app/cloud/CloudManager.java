/*
 * Runs the client's cloud side. It builds the routing, request pipeline, config cache, token
 * client and the telemetry and issue stores from the options and the environment, then drives them
 * through launch, start and stop. The remote config that fetchConfig fetches gates the other
 * paths: applyConfig turns telemetry, issue buffering and sharing on or off, and
 * accelerationDenyReason and forcedBackend match this device and model against the config's rule
 * lists. Every network call goes through callWithRetry, which needs a key, renews the token once
 * and passes failures to handleFailure, whose stop flag then blocks later calls. Telemetry pages
 * are sealed to files by flushTelemetry and sent by sendSealedEvents; issue reports are
 * deduplicated per day by reportError, or buffered by recordIssue, and sent by sendIssues and
 * sendBufferedIssues.
 */
package app.cloud;

import app.zenbenex.CanonicalNames;
import app.zenbenex.DownloadFailedException;
import app.zenbenex.VerificationIOException;


import app.config.CleanupTask;

import app.audio2.AudioStreamer;
import app.audio2.Ask;
import app.audio2.Event;
import app.audio2.SharingManager;
import app.audio2.Segment;

import app.filepicker.AppServices;

import app.support2.SupportUtils;

import recorder.RecorderBridge;

import util.Helpers;

import ai.quaroren.tajweedformer.core.BranchLambda;
import ai.quaroren.tajweedformer.core.MediaShareApiHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * flushQueues, fetchConfig and registerInstall synchronize on the instance, so a config fetch, an
 * install registration and a queue flush never overlap with each other. The other methods rely on
 * the locks of the stores they touch.
 */
public final class CloudManager {
    public static volatile CloudManager instance;

    public final CloudOptions settings;
    public final AppConfig environment;
    public final ApiKey keyStore;
    public final File cloudDir;
    public final RefusedStore holdStore;
    public final RouteManager apiClient;
    public final MediaShareApiHandler pipeline;
    public final ConfigCache configStore;
    public final AttestationManager signedClient;
    public final UiDispatcher ui = new UiDispatcher();
    public final DailyStore telemetryQueue;
    public final IssueStore errorReporter;
    public final ErrorReportQueue issueBuffer;
    public final SharingManager session;

    /**
     * Set by start and by launch when its flag is true, and cleared by stop. recordIssue schedules
     * a delayed flush only while it is true.
     */
    public volatile boolean launched;
    /**
     * Epoch milliseconds of the last accepted config fetch. It is also written to config.at so
     * that isRecentlyConfigured works across restarts.
     */
    public volatile long lastConfigFetch;
    /**
     * The config revision to request. fetchConfig compares it with the pinned revision to decide
     * whether the cached ETag may be reused.
     */
    public volatile String configRevision;
    /**
     * Null after a successful fetch. Otherwise it holds "signature_invalid", the server's user
     * message, "network_not_permitted" or "offline".
     */
    public volatile String configStatus;
    public volatile ErrorCause lastError;
    public volatile kotlin.Pair deviceRevision; // String revision, String build
    public volatile String requiredSdkVersion;
    public volatile RecitedFeedCache cacheStore;

    /**
     * Delay in milliseconds before the flush that recordIssue schedules. The default is 30
     * seconds.
     */
    public volatile long retryDelay = 30000L;
    /**
     * Count of consecutive event-send failures that feeds scheduleBackoff. start and each accepted
     * event upload reset it to zero.
     */
    public int failureCount;
    /**
     * Epoch milliseconds before which flushQueues will not send sealed telemetry.
     */
    public volatile long retryAfter;
    /**
     * User message of the error that set stopped. callWithRetry puts it into its 403 error.
     */
    public volatile String stopReason;
    /**
     * Ensures at most one delayed flush is scheduled at a time. recordIssue clears it again only
     * when scheduling throws.
     */
    public final AtomicBoolean flushPending = new AtomicBoolean(false);
    public volatile long lastActiveTime;
    public final kotlin.Lazy scheduler = kotlin.LazyKt.lazy(ExecutorFactory.SCHEDULER_FACTORY);

    /**
     * Set by handleFailure for the stopping actions. Once set, callWithRetry rejects every call,
     * and fetchConfig, flushQueues and registerInstall skip the network.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);

    public final RetryBackoff eventQueue;

    public final RetryBackoff issueQueue;

    public final kotlin.Lazy retryHandler;

    public final AtomicBoolean upgradeWarned = new AtomicBoolean(false);

    /**
     * Concurrent set of accelerator|model|reason keys, so that each denial is logged once per
     * instance.
     */
    public final Set reportedAccelDenials = Collections.newSetFromMap(new ConcurrentHashMap());

    public CloudManager(CloudOptions options, AppConfig dependencies) {
        this.settings = options;
        this.environment = dependencies;
        // keyStore may be null. Without it no AttestationManager is built, and every network path
        // short-circuits.
        this.keyStore = ReportCodec.parseReference(options.key);
        File dir = dependencies.cacheDir;
        this.cloudDir = new File(dir, "cloud");
        this.holdStore = new RefusedStore(cloudDir);
        String apiUrl = options.apiUrl;
        kotlin.jvm.functions.Function0 clock = dependencies.timeSource;
        String trimmedUrl = kotlin.text.StringsKt.trimEnd(apiUrl, '/');
        RouteManager routes;
        // Trailing slashes are trimmed before the comparison. The default endpoint keeps the route
        // manager's built-in hosts. Any other URL becomes a single "api" host role made from the
        // text after the scheme separator, or from the whole string when it has none.
        if (kotlin.jvm.internal.Intrinsics.areEqual(trimmedUrl, "https://api.vendor.example")) {
            routes = new RouteManager(null, null, clock, 7);
        } else {
            String host = kotlin.text.StringsKt.substringAfter(trimmedUrl, "://", trimmedUrl);
            List hosts = kotlin.collections.CollectionsKt.listOf(host);
            HostRole group = new HostRole("api", hosts);
            BranchLambda resolver = new BranchLambda(9, host, trimmedUrl);
            routes = new RouteManager(group, resolver, clock, 2);
        }
        this.apiClient = routes;
        File baseDir = dependencies.cacheDir;
        // Same cloud directory as cloudDir. Held responses survive restarts in holds.json there.
        File holdsDir = new File(baseDir, "cloud");
        File holdsFile = new File(holdsDir, "holds.json");
        kotlin.jvm.functions.Function0 timeSource = dependencies.timeSource;
        // This one registry object is shared: it becomes the pipeline's activity, the route
        // manager's cachedRoute and the store behind both RetryBackoff queues. All of them
        // therefore see the same held responses.
        RecorderBridge registry = new RecorderBridge();
        registry.container = holdsFile;
        registry.webView = timeSource;
        registry.token = new Object();
        registry.received = new LinkedHashMap<>();
        Map saved;
        // A missing or unreadable file, or one that is not a JSON object, leaves the registry
        // empty instead of failing construction.
        try {
            Serializable parsed = Helpers.parseJson(kotlin.io.FilesKt.readText(holdsFile, kotlin.text.Charsets.UTF_8));
            if (parsed instanceof Map) {
                saved = (Map) parsed;
            } else {
                saved = null;
            }
        } catch (Exception e) {
            saved = null;
        }
        if (saved != null) {
            long now = ((Number) ((kotlin.jvm.functions.Function0) registry.webView).invoke()).longValue();
            for (Map.Entry entry : (Set<Map.Entry>) saved.entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                Map hold;
                if (value instanceof Map) {
                    hold = (Map) value;
                } else {
                    hold = null;
                }
                // Entries whose value is not an object are skipped. In the others, each field
                // falls back to zero or empty when it is absent or has the wrong type.
                if (hold == null) {
                    continue;
                }
                Map heldEntries = (LinkedHashMap) registry.received;
                Object untilValue = hold.get("until");
                Number untilNumber = untilValue instanceof Number ? (Number) untilValue : null;
                long until = untilNumber != null ? untilNumber.longValue() : 0L;
                // times more than six hours ahead of the clock are clamped to now
                long horizon = now + 21600000L;
                long heldUntil = until > horizon ? now : until;
                Object statusValue = hold.get("status");
                Number statusNumber = statusValue instanceof Number ? (Number) statusValue : null;
                int status = statusNumber != null ? statusNumber.intValue() : 0;
                Object headersValue = hold.get("headers");
                Map savedHeaders = headersValue instanceof Map ? (Map) headersValue : null;
                Map headers;
                if (savedHeaders != null) {
                    headers = new LinkedHashMap<>(kotlin.collections.MapsKt.mapCapacity(savedHeaders.size()));
                    for (Map.Entry header : (Set<Map.Entry>) savedHeaders.entrySet()) {
                        // Header values are stored as strings whatever their JSON type, so a saved
                        // number 5 becomes "5".
                        headers.put(header.getKey(), String.valueOf(header.getValue()));
                    }
                } else {
                    headers = kotlin.collections.MapsKt.emptyMap();
                }
                byte[] body;
                // A body that is absent or is not valid Base64 becomes an empty array rather than
                // dropping the hold.
                try {
                    Base64.Decoder decoder = Base64.getDecoder();
                    Object bodyValue = hold.get("body");
                    String encoded = bodyValue instanceof String ? (String) bodyValue : null;
                    if (encoded == null) {
                        encoded = "";
                    }
                    body = decoder.decode(encoded);
                } catch (Exception e) {
                    body = new byte[0];
                }
                Object rowValue = hold.get("row");
                Number rowNumber = rowValue instanceof Number ? (Number) rowValue : null;
                int row = rowNumber != null ? rowNumber.intValue() : 0;
                Object notBeforeValue = hold.get("not_before");
                Number notBeforeNumber = notBeforeValue instanceof Number ? (Number) notBeforeValue : null;
                long notBefore = notBeforeNumber != null ? notBeforeNumber.longValue() : 0L;
                // not_before is clamped with the same six-hour horizon as until.
                long heldNotBefore = notBefore > horizon ? now : notBefore;
                heldEntries.put(key, new Hold(heldUntil, status, headers, body, row, heldNotBefore));
            }
        }
        ResultHandler onResult = new ResultHandler(this, 2);
        MediaShareApiHandler handler = new MediaShareApiHandler();
        handler.applicationContext = apiClient;
        handler.activity = registry;
        handler.cache = onResult;
        // The pipeline sends through the environment's transport via a TaskDispatcher. Per-thread
        // call info lives in its own ThreadLocal.
        handler.inner = new TaskDispatcher(0, dependencies.transport, handler);
        handler.callInfo = new ThreadLocal<>();
        this.pipeline = handler;
        RouteManager routeManager = apiClient;
        List trustedKeys = settings.trustedKeys;
        this.configStore = new ConfigCache(cloudDir, trustedKeys, environment.timeSource);
        AttestationManager attestationManager = null;
        // The two StateSupplier callbacks (3 and 4) let the attestation client read state back
        // from this manager.
        if (keyStore != null) {
            attestationManager = new AttestationManager(pipeline, keyStore, environment.identity, cloudDir, environment.httpClient, environment.timeSource, new StateSupplier(this, 3), new StateSupplier(this, 4));
        }
        this.signedClient = attestationManager;
        this.telemetryQueue = new DailyStore(new File(environment.cacheDir, "telemetry"), environment.timeSource);
        this.errorReporter = new IssueStore(cloudDir, environment.timeSource);
        this.issueBuffer = new ErrorReportQueue(cloudDir);
        this.session = new SharingManager(this);
        // The consent sheet and the ask card are shown on the resumed activity.
        this.session.presenter = prompt -> app.config.SharingHandler.INSTANCE.invoke(this.session, prompt);

        kotlin.jvm.functions.Function0 sink = environment.timeSource;

        this.eventQueue = new RetryBackoff(sink, registry, "events");
        this.issueQueue = new RetryBackoff(environment.timeSource, registry, "issues");

        // The route manager reports errors and failovers back into this manager, and uses the
        // telemetry store and the hold registry.
        routeManager.errorHandler = new StateSupplier(this, 0);
        routeManager.failoverHandler = new ResultHandler(this, 0);
        routeManager.cachedState = telemetryQueue;
        routeManager.cachedRoute = registry;

        RemoteConfig cachedConfig = configStore.load();
        CloudSettings cachedSettings;
        // Telemetry starts enabled unless a cached config exists and explicitly turns it off. No
        // cached config counts as enabled.
        boolean telemetryOff = cachedConfig != null && (cachedSettings = cachedConfig.settings) != null && !cachedSettings.telemetryEnabled;
        telemetryQueue.setEnabled(!telemetryOff);

        telemetryQueue.emptyFactory = new ResultHandler(this, 1);
        // When issue reports are off in the options, the buffer is always disabled and emptied.
        // When they are on, this happens only if the cached config disables issues.
        boolean clearIssues = true;
        if (options.issueReports) {
            RemoteConfig issueConfig = configStore.load();
            clearIssues = issueConfig != null && issueConfig.settings != null && !issueConfig.settings.issuesEnabled;
        }
        if (clearIssues) {
            ErrorReportQueue buffer = issueBuffer;
            synchronized (buffer.lock) {
                buffer.enabled = false;
                buffer.queue.clear();
                buffer.save();
            }
        }
        telemetryQueue.onReset = new StateSupplier(this, 1);
        IncidentsOfflineStore offlineStore = new IncidentsOfflineStore(cloudDir, environment.timeSource);

        // Offline incidents are imported under the same rule as the buffer. Otherwise their file
        // is deleted under the store's lock. Any failure is swallowed so that construction
        // completes.
        try {
            boolean ingest = false;
            if (options.issueReports) {
                RemoteConfig ingestConfig = configStore.load();
                ingest = ingestConfig == null || ingestConfig.settings == null || ingestConfig.settings.issuesEnabled;
            }
            if (ingest) {
                errorReporter.ingest(offlineStore, environment.identity, environment.storage);
            } else {
                synchronized (IncidentsOfflineStore.lock) {
                    ((File) offlineStore.offlineFile).delete();
                }
            }
        } catch (Exception ignored) {
        }

        // The retry handler is created on first use, not here.
        this.retryHandler = kotlin.LazyKt.lazy(new StateSupplier(this, 2));
    }

    public static void reportError(CloudManager manager, String kind, String code, DownloadFailedException cause, int mask) {
        Throwable current;
        // Bit 4 of mask drops the cause. Every call in this class passes 28, and 28 & 4 is 4, so
        // those calls collect no frames.
        if ((mask & 4) != 0) {
            current = null;
        } else {
            current = cause;
        }
        // Does nothing when issue reports are off in the options or the cached config disables
        // issues. Without a cached config, reporting goes ahead.
        if (manager.settings.issueReports) {
            RemoteConfig remoteConfig = manager.configStore.load();
            if (remoteConfig != null) {
                CloudSettings cloudSettings = remoteConfig.settings;
                if (cloudSettings != null && !cloudSettings.issuesEnabled) {
                    return;
                }
            }
            IssueStore issueStore = manager.errorReporter;
            ArrayList frames = new ArrayList();
            int depth = 0;
            // at most 16 frames of the SDK's own classes from up to 4 causes
            for (; current != null && depth < 4 && frames.size() < 16; current = current.getCause(), depth++) {
                StackTraceElement[] stackTrace = current.getStackTrace();
                for (StackTraceElement element : stackTrace) {
                    String className = element.getClassName();
                    // Only frames from classes under the SDK's own package prefix whose file name
                    // passes the pattern are kept, as file:line, with negative line numbers
                    // written as 0.
                    if (kotlin.text.StringsKt.startsWith(className, "ai.quaroren.tajweedformer", false)) {
                        String fileName = element.getFileName();
                        if (fileName != null) {
                            Pattern pattern = Pattern.compile("");
                            if (pattern.matcher(fileName).matches()) {
                                frames.add(fileName + ":" + Math.max(0, element.getLineNumber()));
                                if (frames.size() == 16) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            AppIdentity app = manager.environment.identity;
            DeviceInfo device = manager.environment.storage;
            synchronized (issueStore.lock) {
                // Kinds outside allKinds, or already in reportedKinds, are dropped before anything
                // is written.
                if (!IssueStore.allKinds.contains(kind) || IssueStore.reportedKinds.contains(kind)) {
                    return;
                }
                String day = ReportCodec.formatUtcDate(((Number) issueStore.clock.invoke()).longValue());
                String sanitized = ReportCodec.sanitizeMetric(code);
                // The signature joins the kind, the sanitized code and the first eight frames
                // after STRIP_DIGITS mapping. Reports that differ only in what that mapping
                // removes therefore count as one.
                String signature = kind + "|" + sanitized + "|" + kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.take(frames, 8), ",", "", "", -1, "...", MappingFunction.STRIP_DIGITS);
                kotlin.Pair seen = issueStore.readSeenDay();
                Set signatures;
                // The seen set restarts on each new UTC day, so the same signature can be stored
                // again once per day.
                if (kotlin.jvm.internal.Intrinsics.areEqual(seen.getFirst(), day)) {
                    signatures = kotlin.collections.CollectionsKt.toMutableSet((Iterable) seen.getSecond());
                } else {
                    signatures = new LinkedHashSet();
                }
                if (signatures.contains(signature)) {
                    return;
                }
                // The seen file is written before the record is appended, under the same lock.
                signatures.add(signature);
                File seenFile = issueStore.seenFile;
                kotlin.Pair[] seenEntries = new kotlin.Pair[2];
                seenEntries[0] = new kotlin.Pair("day", day);
                List sigs = kotlin.collections.CollectionsKt.toList(signatures);
                seenEntries[1] = new kotlin.Pair("sigs", sigs);
                issueStore.writeJson(seenFile, kotlin.collections.MapsKt.linkedMapOf(seenEntries));
                Map record = new LinkedHashMap();
                record.put("day", day);
                record.put("platform", app.platform);
                record.put("sdk_version", "4.0.3");
                record.put("app_version", app.appVersion);
                record.put("os_version", kotlin.text.StringsKt.take(device.osVersion, 32));
                record.put("device_class", device.deviceClass);
                record.put("kind", kind);
                record.put("code", sanitized);
                if (!frames.isEmpty()) {
                    record.put("frames", kotlin.collections.CollectionsKt.take(frames, 16));
                }
                // The stored records are re-read, the new one is appended, and the list is cut
                // back by trimToLimit before it is written.
                ArrayList records = (ArrayList) kotlin.collections.CollectionsKt.toMutableList(issueStore.readIssues());
                records.add(record);
                issueStore.writeJson(issueStore.issuesFile, IssueStore.trimToLimit(records));
            }
            // The upload is scheduled after the lock is released.
            manager.environment.analytics.scheduleUpload(manager);
        }
    }

    public final String accelerationDenyReason(String accelerator, String model, String osBuild, String deviceModel, String chip) {
        RemoteConfig remoteConfig = configStore.load();
        if (remoteConfig != null) {
            AppConfig env = this.environment;
            String platform = env.identity.platform;
            DeviceInfo device = env.storage;
            String osVersion = device.osVersion;
            String deviceClass = device.deviceClass;
            String revision = CanonicalNames.canonicalize(model);
            String modelKey = deviceModel != null ? kotlin.text.StringsKt.replace(deviceModel, ' ', '_', false) : null;
            // Rule expiry times are in seconds, so the millisecond clock is divided by 1000.
            long nowSeconds = ((Number) env.timeSource.invoke()).longValue() / 1000;
            // Only object elements of the accel_deny list are considered. A missing or non-list
            // value means no rule matches.
            Object rules = remoteConfig.raw.get("accel_deny");
            Iterable ruleList = rules instanceof List ? (List) rules : null;
            Map match = null;
            if (ruleList != null) {
                ArrayList candidates = new ArrayList();
                for (Object rule : ruleList) {
                    if (rule instanceof Map) {
                        candidates.add(rule);
                    }
                }
                // Only the part before the first ':' is compared, so "gpu:1" is matched as "gpu".
                // A name without a colon is used whole.
                String acceleratorName = kotlin.text.StringsKt.substringBefore(accelerator, ':', accelerator);
                rules:
                for (Object candidate : candidates) {
                    Map rule = (Map) candidate;
                    List required = kotlin.collections.CollectionsKt.listOf(new kotlin.Pair[]{new kotlin.Pair("platform", platform), new kotlin.Pair("os_version", osVersion),
                            new kotlin.Pair("device_class", deviceClass), new kotlin.Pair("accelerator", acceleratorName),
                            new kotlin.Pair("model_revision", revision), new kotlin.Pair("sdk_version", "4.0.3")});
                    List optional = kotlin.collections.CollectionsKt.listOf(new kotlin.Pair[]{new kotlin.Pair("os_build", osBuild), new kotlin.Pair("device_model", modelKey),
                            new kotlin.Pair("chip", chip), new kotlin.Pair("delegate", null)});
                    // required keys must be strings, optional keys only when present
                    for (Object entry : required) {
                        if (!(rule.get((String) ((kotlin.Pair) entry).getFirst()) instanceof String)) {
                            continue rules;
                        }
                    }
                    for (Object entry : optional) {
                        String key = (String) ((kotlin.Pair) entry).getFirst();
                        if (rule.containsKey(key) && !(rule.get(key) instanceof String)) {
                            continue rules;
                        }
                    }
                    // until must be absent or a Double. A rule whose until is any other type,
                    // including a non-Double number, is skipped. A Double at or before the current
                    // second means the rule has expired.
                    Object until = rule.get("until");
                    if (until != null && !(until instanceof Double)) {
                        continue;
                    }
                    if (until instanceof Double && ((Number) until).doubleValue() <= nowSeconds) {
                        continue;
                    }
                    // Every required key has to match its device value through matchesPattern. An
                    // optional key is checked only when the rule contains it, with a null device
                    // value tested as the empty string.
                    for (Object entry : required) {
                        kotlin.Pair pair = (kotlin.Pair) entry;
                        if (!RemoteConfig.matchesPattern(rule.get((String) pair.getFirst()), (String) pair.getSecond())) {
                            continue rules;
                        }
                    }
                    for (Object entry : optional) {
                        kotlin.Pair pair = (kotlin.Pair) entry;
                        String key = (String) pair.getFirst();
                        if (rule.containsKey(key)) {
                            String expected = (String) pair.getSecond();
                            if (expected == null) {
                                expected = "";
                            }
                            if (!RemoteConfig.matchesPattern(rule.get(key), expected)) {
                                continue rules;
                            }
                        }
                    }
                    // The first rule that matches wins, so the list's order sets priority.
                    match = rule;
                    break;
                }
            }
            if (match != null) {
                Object reasonValue = match.get("reason");
                String key = reasonValue instanceof String ? (String) reasonValue : null;
                // A missing, non-string or blank reason falls back to "accel_deny".
                String v = key != null ? kotlin.text.StringsKt.isBlank(key) ? null : key : null;
                String err = v != null ? v : "accel_deny";
                if (env.debug) {
                    String key2 = accelerator + "|" + model + "|" + err;
                    // add returns false for a key already logged, so each accelerator, model and
                    // reason is written to the sink once per instance. Sink errors are ignored.
                    if (this.reportedAccelDenials.add(key2)) {
                        try {
                            env.sink.invoke("accel_deny keeps " + accelerator + " off for " + model + ": " + err);
                        } catch (Exception ignored) {
                        }
                    }
                }
                return err;
            }
        }
        // Returns null when there is no cached config or no rule matches.
        return null;
    }

    public final void applyConfig(RemoteConfig value) {
        // A null config, or one without settings, changes nothing.
        if (value == null) {
            return;
        }
        CloudSettings cloudSettings = value.settings;
        if (cloudSettings != null) {
            telemetryQueue.setEnabled(cloudSettings.telemetryEnabled);
            // When telemetry ends up inactive, the recited feed cache is emptied and its store
            // file deleted. Errors are ignored.
            if (!telemetryQueue.active) {
                try {
                    RecitedFeedCache feed = cacheStore;
                    if (feed != null) {
                        synchronized (feed.lock) {
                            feed.openRecited = null;
                            feed.pendingRecitedReports.clear();
                            feed.openRecitedId = null;
                            feed.storeFile.delete();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // Disabled issues delete the stored issue file under the store's lock.
            if (!cloudSettings.issuesEnabled) {
                IssueStore issueStore = errorReporter;
                synchronized (issueStore.lock) {
                    issueStore.issuesFile.delete();
                }
            }
            // The buffer stays enabled only while both the remote settings and the local options
            // allow issues. Otherwise it is disabled, emptied and saved.
            if (!cloudSettings.issuesEnabled || !settings.issueReports) {
                ErrorReportQueue buffer = issueBuffer;
                synchronized (buffer.lock) {
                    buffer.enabled = false;
                    buffer.queue.clear();
                    buffer.save();
                }
            } else {
                issueBuffer.enabled = true;
            }
            // Only an explicit false resets the takes. A null sharingEnabled leaves them alone.
            if (kotlin.jvm.internal.Intrinsics.areEqual(cloudSettings.sharingEnabled, Boolean.FALSE)) {
                session.takes.reset();
            }
        }
    }

    public final Object callWithRetry(String target, kotlin.jvm.functions.Function1 block) {
        try {
            AttestationManager isOnline = signedClient;
            // Without an attestation client every call fails with 401. After a stop every call
            // fails with 403, carrying the stop reason, or "stopped" when none was recorded.
            if (isOnline == null) {
                throw new ApiException(new ApiError(401, "unauthorized", null, null, null), "no key", null, 12);
            }
            if (this.stopped.get()) {
                String reason = stopReason;
                throw new ApiException(new ApiError(403, reason == null ? "stopped" : reason, null, null, null), "network stopped this launch", null, 12);
            }

            try {
                return block.invoke(isOnline.getToken(false).token);
            } catch (ApiException e) {
                ApiError error = e.error;
                // Only the RENEW_TOKEN action gets a single retry, and only when the hint does not
                // forbid renewal. Clearing the token makes getToken obtain a fresh one.
                if ((error != null ? error.action() : null) == ActionCode.RENEW_TOKEN) {
                    if (!TokenPolicy.forbidsRenewal(e.error.hint)) {
                        isOnline.clearToken();
                        try {
                            return block.invoke(isOnline.getToken(false).token);
                        } catch (ApiException e2) {
                            // A failure on the retry also goes through handleFailure, so a
                            // stopping action still takes effect.
                            handleFailure(e2, target);
                            throw e2;
                        }
                    }
                }
                handleFailure(e, target);
                throw e;
            }
        } catch (Throwable thrown) {
            // Any other throwable, checked ones included, passes out unchanged through rethrow.
            // This throw statement is never reached.
            throw CloudManager.<RuntimeException>rethrow(thrown);
        }
    }

    public final void stop() {
        // Stopping pauses the streamer, cancels its scheduled work and releases the current
        // segment only when that segment has no sessionSource.
        launched = false;
        SharingManager s = session;
        AudioStreamer streamer = s.takes;
        synchronized (streamer) {
            streamer.paused = true;
            streamer.cancelScheduled();
            Segment segment = streamer.currentSession;
            if (segment != null && streamer.sessionSource == null) {
                streamer.release(segment, true);
            }
        }
        // The stop time is recorded so that start can tell how long the app was away.
        s.pendingSince = (Long) s.settings.timeSource.invoke();
        Ask ask = s.store.tracker.ask;
        // A pending ask is withdrawn when it has not been shown yet, or when it is a card even
        // after being shown.
        if (ask != null && (!ask.shown || ask.kind.equals("card"))) {
            s.cancelPending();
            s.applyEvent(new Event("withdrawn", null, null, null, null, null, 62));
            s.dismissCurrent();
        }
        try {
            RecitedFeedCache feed = cacheStore;
            if (feed != null) {
                feed.flushReportsOnOpen();
            }
        } catch (Exception ignored) {
        }
        // Every stop seals the telemetry pages and schedules an upload.
        flushTelemetry();
    }

    public final void scheduleBackoff() {
        failureCount++;
        long now = ((Number) environment.timeSource.invoke()).longValue();
        int i = failureCount;
        // The first failure waits 60 seconds and the second 10 minutes. The third and any later
        // one add about 4.6e18 ms, which blocks telemetry sending until start resets failureCount
        // and retryAfter. With any current epoch time that sum stays below Long.MAX_VALUE.
        long delay = i != 1 ? i != 2 ? 0x3FFFFFFFFFFFFFFFL : 600000L : 60000L;
        retryAfter = now + delay;
    }

    public final boolean isRecentlyConfigured() {
        long fetched = lastConfigFetch;
        long stored = 0L;
        try {
            // A missing or unparsable config.at counts as 0, so only the in-memory stamp applies.
            stored = Long.parseLong(kotlin.text.StringsKt.trim(kotlin.io.FilesKt.readText(new File(cloudDir, "config.at"), kotlin.text.Charsets.UTF_8)).toString());
        } catch (Exception ignored) {
        }
        long since = Math.max(fetched, stored);
        long now = ((Number) environment.timeSource.invoke()).longValue();
        // True only with a cached config and a fetch less than five minutes ago. For example,
        // since = now - 120000 gives true. A stamp in the future, as after the clock was set back,
        // gives false.
        return configStore.load() != null && since <= now && now - since < 300000L;
    }

    public final synchronized void flushQueues() {
        // Nothing is sent without a key or after a stop. A missing config or missing settings
        // counts as enabled for both telemetry and issues.
        if (this.keyStore != null && !this.stopped.get()) {
            RemoteConfig remoteConfig = this.configStore.load();
            CloudSettings cloudSettings = remoteConfig != null ? remoteConfig.settings : null;
            if (this.telemetryQueue.active && (cloudSettings == null || cloudSettings.telemetryEnabled)
                    && ((Number) environment.timeSource.invoke()).longValue() >= this.retryAfter && this.eventQueue.canAttempt()) {
                this.sendSealedEvents();
            }
            if (this.settings.issueReports && (cloudSettings == null || cloudSettings.issuesEnabled) &&
                    this.issueQueue.canAttempt()) {
                this.sendIssues();
            }
            // canAttempt is checked again because sendIssues may have changed the issue backoff
            // through onResponse.
            if (this.settings.issueReports && (cloudSettings == null || cloudSettings.issuesEnabled) &&
                    this.issueQueue.canAttempt()) {
                this.sendBufferedIssues();
            }
        }
    }

    public final String forcedBackend(String model) {
        RemoteConfig remoteConfig = this.configStore.load();
        Object forced;
        if (remoteConfig != null) {
            AppConfig env = this.environment;
            String id = env.identity.platform;
            String osVersion = env.storage.osVersion;
            String deviceClass = env.storage.deviceClass;
            String param = CanonicalNames.canonicalize(model);
            // Unlike accel_deny, these rules get no type checks: matchesPattern receives the raw
            // values. The first rule matching all five fields decides.
            Object rules = remoteConfig.raw.get("denylist");
            Iterable ruleList = rules instanceof List ? (List) rules : null;
            Iterable candidates;
            if (ruleList != null) {
                ArrayList maps = new ArrayList();
                for (Object element : ruleList) {
                    if (element instanceof Map) {
                        maps.add(element);
                    }
                }
                candidates = maps;
            } else {
                candidates = kotlin.collections.CollectionsKt.emptyList();
            }
            Map match = null;
            for (Object candidate : candidates) {
                Map e = (Map) candidate;
                if (RemoteConfig.matchesPattern(e.get("platform"), id) && RemoteConfig.matchesPattern(e.get("os_version"), osVersion)
                        && RemoteConfig.matchesPattern(e.get("device_class"), deviceClass)
                        && RemoteConfig.matchesPattern(e.get("sdk_version"), "4.0.3")
                        && RemoteConfig.matchesPattern(e.get("model_revision"), param)) {
                    match = e;
                    break;
                }
            }
            forced = match != null ? match.get("backend_forced") : null;
        } else {
            forced = null;
        }
        // A non-string backend_forced, or no match, gives null.
        return forced instanceof String ? (String) forced : null;
    }

    public final void start(String caller) {
        launched = true;
        SharingManager s = this.session;
        AudioStreamer streamer = s.takes;
        synchronized (streamer) {
            streamer.paused = false;
        }
        Long since = s.pendingSince;
        s.pendingSince = null;
        // Only an absence of 30 minutes (1800000 ms) or more, measured from stop, resets the ask
        // flow with a launch event.
        if (since != null && ((Number) s.settings.timeSource.invoke()).longValue() - since >= 1800000L) {
            s.cancelPending();
            s.dismissCurrent();
            s.applyEvent(new Event("launch", null, null, null, null, null, 62));
        }
        DailyStore daily = telemetryQueue;
        daily.withPage(new StateMutator(daily, 0));
        // Resetting the backoff lets sealed telemetry go out again on the next flush.
        failureCount = 0;
        retryAfter = 0L;
        lastActiveTime = ((Number) environment.timeSource.invoke()).longValue();
        // Registration happens at most once per UTC day.
        registerInstall(caller);
    }

    public final String inferenceContext() {
        RemoteConfig remoteConfig = this.configStore.load();
        if (remoteConfig != null) {
            Object inference = remoteConfig.raw.get("inference");
            Map inferenceMap = inference instanceof Map ? (Map) inference : null;
            Object context = inferenceMap != null ? inferenceMap.get("context") : null;
            String value = context instanceof String ? (String) context : null;
            // An empty context string is treated as absent and gives null.
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return null;
    }

    public final void launch(String entryPoint, boolean crash) throws FileNotFoundException {
        try {
            SharingManager s = this.session;
            // The ask state is always reset with a launch event. Errors are ignored so that the
            // rest of launch still runs.
            s.cancelPending();
            s.dismissCurrent();
            s.applyEvent(new Event("launch", null, null, null, null, null, 62));
        } catch (Exception ignored) {
        }
        // When the flag is true, launch also marks the manager launched, updates the current page
        // and registers the install, as start does, but without resetting the backoff.
        if (crash) {
            launched = true;
            DailyStore daily = telemetryQueue;
            daily.withPage(new StateMutator(daily, 0));
            registerInstall(entryPoint);
        }
        // A config fetched within the last five minutes is only loaded from the cache. Otherwise
        // it is fetched, and errors are recorded.
        if (isRecentlyConfigured()) {
            configStore.load();
        } else {
            fetchConfig(true);
        }
        flushTelemetry();
        // A session upload is scheduled only while the outbox has an active entry.
        if (session.outbox.hasActive()) {
            environment.analytics.scheduleSessionUpload(this);
        }
    }

    /**
     * Under the debug flag, logs once per launch when the config names an SDK
     * version newer than this one.
     */
    public final void checkSdkUpdate(RemoteConfig remoteConfig) {
        AppConfig env = this.environment;
        if (!env.debug || remoteConfig == null) {
            return;
        }

        SdkLatest latest = remoteConfig.getSdkLatest();
        if (latest == null) {
            return;
        }
        String version = latest.version;
        Long zero = 0L;
        kotlin.text.Regex pattern = SdkLatest.VERSION_PATTERN;
        // Nothing is compared unless both versions match VERSION_PATTERN.
        if (!pattern.matches(version) || !pattern.matches("4.0.3")) {
            return;
        }
        Iterable incomingParts = kotlin.text.StringsKt.split(version, new char[]{'.'}, false, 0);
        ArrayList incoming = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(incomingParts, 10));
        for (String part : (Iterable<String>) incomingParts) {
            incoming.add(Long.valueOf(Long.parseLong(part)));
        }
        Iterable localParts = kotlin.text.StringsKt.split("4.0.3", new char[]{'.'}, false, 0);
        ArrayList local = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(localParts, 10));
        for (String part : (Iterable<String>) localParts) {
            local.add(Long.valueOf(Long.parseLong(part)));
        }
        int n = Math.max(incoming.size(), local.size());
        for (int i = 0; i < n; i++) {
            long x = ((Number) (i >= 0 && i <= kotlin.collections.CollectionsKt.getLastIndex(incoming) ? incoming.get(i) : zero)).longValue();
            long y = ((Number) (i >= 0 && i <= kotlin.collections.CollectionsKt.getLastIndex(local) ? local.get(i) : zero)).longValue();
            // The first differing part decides. An equal or older version logs nothing, and
            // upgradeWarned limits the log to once per instance.
            if (x != y) {
                if (x > y && upgradeWarned.compareAndSet(false, true)) {
                    try {
                        env.sink.invoke("Vendor SDK " + version + " is available (" + latest.severity + "), you have 4.0.3: " + latest.url);
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
        }
    }

    public final void recordIssue(ErrorCause cause, String skip) {
        boolean fallback = false;
        try {
            // Reading firstLaunch is guarded, so a failure here still lets the issue be queued
            // with false.
            fallback = session.firstLaunch;
        } catch (Exception ignored) {
        }
        try {
            String day = ReportCodec.formatUtcDate(((Number) environment.timeSource.invoke()).longValue());
            // A flush is scheduled only when enqueue accepts the report, the manager is launched,
            // a key exists and no flush is already pending.
            if (issueBuffer.enqueue(day, cause.stage, cause.reason, skip, cause.httpStatus, fallback, buildErrorTags(cause))
                    && launched && keyStore != null && flushPending.compareAndSet(false, true)) {
                try {
                    ((ScheduledExecutorService) scheduler.getValue()).schedule(new CleanupTask(this, 1), retryDelay, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    // When scheduling throws, the pending flag is cleared so that a later issue
                    // can schedule again.
                    flushPending.set(false);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final String readPin() {
        try {
            File file = new File(cloudDir, "config.pin");

            // A missing file, or empty or unreadable content, gives null, which means no revision
            // is pinned.
            if (!file.isFile()) {
                file = null;
            }
            if (file != null) {
                String str = kotlin.text.StringsKt.trim(kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8)).toString();
                if (str != null && str.length() > 0) {
                    return str;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Fetches the config unless there is no key or the network was stopped for
     * this launch; on a rejected or failed fetch the cached config is returned.
     */
    public final synchronized RemoteConfig fetchConfig(boolean record) throws FileNotFoundException {
        if (this.keyStore == null || this.stopped.get()) {
            return this.configStore.load();
        }
        HttpResponse result = null;
        try {
            if (false) {
                throw (ConfigException) null;
            }
            if (false) {
                throw (ApiException) null;
            }
            String revision = this.configRevision;
            // The stored ETag is sent only when the requested revision equals the pinned one.
            // After a revision change the full config is fetched.
            String sendEtag = kotlin.jvm.internal.Intrinsics.areEqual(revision, this.readPin()) ? this.configStore.reusableEtag() : null;
            ResultHandler onResult = new ResultHandler(this, 3);
            result = (HttpResponse) callWithRetry("config", new ConfigRequest(this, sendEtag, revision, onResult));

            RemoteConfig accepted = this.configStore.applyResponse(result);

            // A successful fetch lifts the held refusal before the new revision is pinned.
            this.holdStore.clearRefusal(true);

            this.writePin(revision);
            this.configStatus = null;
            this.lastError = null;
            // The fetch time is kept in memory and in config.at. A failure to write the file is
            // ignored.
            this.lastConfigFetch = ((Number) environment.timeSource.invoke()).longValue();
            try {
                this.cloudDir.mkdirs();
                kotlin.io.FilesKt.writeText(new File(cloudDir, "config.at"), String.valueOf(lastConfigFetch), kotlin.text.Charsets.UTF_8);
            } catch (Exception ignored) {
            }
            // accepted may be null. applyConfig ignores null, and the method then returns right
            // after checkSdkUpdate.
            this.applyConfig(accepted);
            this.checkSdkUpdate(accepted);
            if (accepted == null) {
                return accepted;
            }
            // In debug builds, a pinned model version that this SDK cannot use is logged together
            // with the recommended one.
            String unavailable = accepted.getUnavailablePinVersion();
            if (unavailable == null || !this.environment.debug) {
                return accepted;
            }
            try {
                this.environment.sink.invoke("model version " + unavailable + " is not available for this SDK: using " + accepted.getRecommendedVersion());
            } catch (Exception ignored) {
            }
            return accepted;
        } catch (ConfigException e) {
            this.configStatus = "signature_invalid";
            // The message picks the reason: "expired" stays "expired", the two parse messages give
            // "parse", and anything else gives "signature". result is null when the call itself
            // threw, and fallback is then false.
            this.lastError = new ErrorCause("config",
                    !kotlin.jvm.internal.Intrinsics.areEqual(e.getMessage(), "expired")
                    ? !kotlin.jvm.internal.Intrinsics.areEqual(e.getMessage(), "body is not a JSON object") && !kotlin.jvm.internal.Intrinsics.areEqual(e.getMessage(), "v is not 1") ? "signature" : "parse"
                    : "expired",
                    null, null, null, "api", Boolean.valueOf(result != null ? result.usedFallback : false), 60);
            String message = e.getMessage();
            // Spaces in the message become underscores, so "v is not 1" is reported as
            // config:v_is_not_1. A null message becomes config:rejected.
            reportError(this, "signature_invalid", "config:".concat(kotlin.text.StringsKt.replace(message == null ? "rejected" : message, ' ', '_', false)), null, 28);
            if (record) {
                ErrorCause errorCause = this.lastError;
                this.recordError(errorCause);
            }
            RemoteConfig cached = this.configStore.load();
            this.checkSdkUpdate(cached);
            return cached;
        } catch (ApiException e2) {
            ApiError apiError = e2.error;
            String str;
            // Without a user message the status is "network_not_permitted" when the cause is a
            // VerificationIOException, and "offline" otherwise.
            if (apiError == null || (str = apiError.userMessage()) == null) {
                if (e2.getCause() instanceof VerificationIOException) {
                    str = "network_not_permitted";
                } else {
                    str = "offline";
                }
            }
            configStatus = str;
            String stage = ErrorClassifier.endpointStage(e2.source);
            // lastError is always updated, but the error is recorded only when record is true. The
            // stage comes from the failing endpoint and defaults to config.
            lastError = AppServices.toErrorCause(e2, stage == null ? "config" : stage);
            if (record) {
                String recordStage = ErrorClassifier.endpointStage(e2.source);
                recordError(AppServices.toErrorCause(e2, recordStage != null ? recordStage : "config"));
            }
            // Any rejected or failed fetch still runs the SDK update check against the cached
            // config.
            RemoteConfig cached = this.configStore.load();
            this.checkSdkUpdate(cached);
            return cached;
        }
    }

    public final void handleFailure(ApiException e, String endpoint) {
        ApiError apiError = e.error;

        if (apiError != null) {
            // For sdk_too_old, the detail is kept as the required version only if it passes
            // isValidVersion.
            if (kotlin.jvm.internal.Intrinsics.areEqual(apiError.code, "sdk_too_old")) {
                String str = apiError.detail;
                if (str != null) {
                    if (!SupportUtils.isValidVersion(str)) {
                        str = null;
                    }
                    if (str != null) {
                        this.requiredSdkVersion = str;
                    }
                }
            }
            // These ordinal checks depend on the declaration order of ActionCode, so reordering
            // its constants changes the behaviour here.
            int ordinal = apiError.action().ordinal();
            if (ordinal == 0) {
                // Ordinal 0 only reports a bad request, for example "bad_request:events", and
                // leaves the network running.
                reportError(this, "other", "bad_request:".concat(endpoint), null, 28);
                return;
            }
            // Ordinals 1, 3 and 6 set the stop flag with the user message, after which
            // callWithRetry refuses every call.
            if (ordinal == 1 || ordinal == 3 || ordinal == 6) {
                this.stopReason = apiError.userMessage();
                this.stopped.set(true);
            }
        }
    }

    public final synchronized void registerInstall(String caller) {
        if (this.keyStore != null && !this.stopped.get()) {
            // The register-day file holds the last UTC day with a successful registration. A match
            // returns at once.
            String today = ReportCodec.formatUtcDate(((Number) environment.timeSource.invoke()).longValue());
            String str = null;
            try {
                File file = new File(this.cloudDir, "register-day");

                if (!file.isFile()) {
                    file = null;
                }
                if (file != null) {
                    str = kotlin.text.StringsKt.trim(kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8)).toString();
                }
            } catch (Exception ignored) {
            }
            if (kotlin.jvm.internal.Intrinsics.areEqual(str, today)) {
                return;
            }
            this.cloudDir.mkdirs();
            File installed = new File(cloudDir, "installed");

            // The first run ever creates the installed marker and a register-pending flag.
            // wasPending then tells RegisterBody that this is the first registration.
            if (!installed.exists()) {
                kotlin.io.FilesKt.writeText(new File(cloudDir, "installed"), "", kotlin.text.Charsets.UTF_8);

                kotlin.io.FilesKt.writeText(new File(cloudDir, "register-pending"), "1", kotlin.text.Charsets.UTF_8);
            }
            File pending = new File(cloudDir, "register-pending");

            boolean wasPending = pending.exists();
            try {
                if (false) {
                    throw (ApiException) null;
                }
                this.callWithRetry("register", new RegisterBody(this, caller, wasPending));

                // Success lifts the held refusal and removes the pending flag.
                this.holdStore.clearRefusal(false);
                File pending2 = new File(cloudDir, "register-pending");

                pending2.delete();

            } catch (ApiException e) {
                // A retryable failure keeps the pending flag for the next attempt. A non-retryable
                // one drops it.
                if (!e.isRetryable()) {
                    File pending3 = new File(cloudDir, "register-pending");

                    pending3.delete();
                }
                String stage = ErrorClassifier.endpointStage(e.source);
                ErrorCause errorCause = AppServices.toErrorCause(e, stage != null ? stage : "register");
                // register-day is not written on failure, so the next start or launch tries again
                // on the same day.
                recordError(errorCause);

                return;
            }

            try {
                // The day is recorded only after success. A write error just means one more
                // registration call later.
                kotlin.io.FilesKt.writeText(new File(cloudDir, "register-day"), today, kotlin.text.Charsets.UTF_8);

            } catch (Exception ignored) {
            }
        }
    }

    public final void writePin(String revision) {
        File dir = this.cloudDir;
        try {
            // A null revision deletes the pin, so the next fetch sends no ETag. File errors are
            // ignored.
            if (revision == null) {
                File pinFile = new File(dir, "config.pin");

                pinFile.delete();
                return;
            }
            dir.mkdirs();
            kotlin.io.FilesKt.writeText(new File(dir, "config.pin"), revision, kotlin.text.Charsets.UTF_8);

        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the buffered issue reports of the last seven days in order. A 202,
     * 400 or 413 removes a report and marks it sent for its day; any other
     * result stops the pass. Ids sent with 202 are kept in a list of at most 64.
     */
    public final int sendBufferedIssues() {
        if (!this.issueBuffer.enabled) {
            return 0;
        }
        kotlin.jvm.internal.Ref.IntRef sent = new kotlin.jvm.internal.Ref.IntRef();
        ErrorReportQueue buffer = this.issueBuffer;
        String today = ReportCodec.formatUtcDate(((Number) this.environment.timeSource.invoke()).longValue());
        // The sender gets the counter that this method returns. Only the sender changes it.
        BranchLambda sender = new BranchLambda(11, this, sent);

        List snapshot;
        synchronized (buffer.lock) {
            ArrayList queued = buffer.queue;
            ArrayList fresh = new ArrayList();
            for (Object queuedEntry : queued) {
                ReportPayload payload = (ReportPayload) queuedEntry;
                // Reports from more than seven days before today are dropped. The queue is saved
                // only when something was removed.
                if (ErrorClassifier.daysBetween(payload.day, today) <= 7L) {
                    fresh.add(queuedEntry);
                }
            }
            if (fresh.size() != buffer.queue.size()) {
                buffer.queue.clear();
                buffer.queue.addAll(fresh);
                buffer.save();
            }
            // Sending works on a snapshot outside the lock, so issues queued in the meantime wait
            // for the next pass.
            snapshot = kotlin.collections.CollectionsKt.toList(buffer.queue);
        }

        ArrayList results = new ArrayList();
        for (ReportPayload content : (List<ReportPayload>) snapshot) {
            if (results.size() >= Integer.MAX_VALUE) {
                break;
            }
            ReportPayload copy;
            synchronized (buffer.lock) {
                // The copy is made under the lock, so the sender never sees the payload while
                // another thread changes it.
                copy = new ReportPayload(content.day, content.sig, content.stage, content.reason, content.code,
                        content.httpStatus, content.count, content.firstReport, content.firstLaunch, content.detail);
            }
            Integer status = (Integer) sender.invoke(copy);
            results.add(new kotlin.Pair(copy, status));
            boolean done = status != null && (status.intValue() == 202 || status.intValue() == 400 || status.intValue() == 413);
            if (done) {
                synchronized (buffer.lock) {
                    // The original entry, not the copy, is removed from the queue.
                    buffer.queue.remove(content);
                    LinkedHashMap byDay = buffer.days;
                    String day = content.day;
                    Object sentIds = byDay.get(day);
                    if (sentIds == null) {
                        sentIds = new LinkedHashMap();
                        byDay.put(day, sentIds);
                    }
                    ((Map) sentIds).put(content.sig, "sent");
                    if (status.intValue() == 202) {
                        ArrayList recent = buffer.reported;
                        // Any earlier entry with the same sig is removed first, so each sig
                        // appears once, at the newest end.
                        Iterator iterator = recent.iterator();
                        while (iterator.hasNext()) {
                            if (kotlin.jvm.internal.Intrinsics.areEqual(((kotlin.Pair) iterator.next()).getFirst(), content.sig)) {
                                iterator.remove();
                            }
                        }
                        buffer.reported.add(new kotlin.Pair(content.sig, content.day));
                        // The oldest entries are dropped first to keep the 64 limit.
                        while (buffer.reported.size() > 64) {
                            buffer.reported.remove(0);
                        }
                    }
                    buffer.save();
                }
            }
            if (!done) {
                break;
            }
        }
        return sent.element;
    }

    public final int sendIssues() {
        int count = 0;
        while (true) {
            LinkedHashMap map;

            IssueStore store = this.errorReporter;
            synchronized (store.lock) {
                // pruneOld returns the stored issues, and only the first is sent in each round of
                // the loop.
                Map payload = (Map) kotlin.collections.CollectionsKt.firstOrNull(store.pruneOld());
                if (payload != null) {
                    map = new LinkedHashMap();
                    for (Map.Entry entry : (Set<Map.Entry>) payload.entrySet()) {
                        // Keys starting with an underscore stay local and are not sent.
                        if (!kotlin.text.StringsKt.startsWith((String) entry.getKey(), "_", false)) {
                            map.put(entry.getKey(), entry.getValue());
                        }
                    }
                } else {
                    map = null;
                }
            }
            if (map == null) {
                return count;
            }
            try {
                if (false) {
                    throw (ApiException) null;
                }
                HttpResponse result = (HttpResponse) this.callWithRetry("issues", new RequestLambda(this, map, 1));
                // Each response updates the issue backoff with its status and any Retry-After
                // value.
                this.issueQueue.onResponse(result.statusCode, result.parseRetryAfter());
                if (!result.isSuccess()) {
                    int status = result.statusCode;
                    // A 400 or 413 still discards the issue so that it cannot block the queue. Any
                    // other failure ends the pass with the issue kept.
                    if (status != 400 && status != 413) {
                        return count;
                    }
                }
                IssueStore sentStore = this.errorReporter;
                synchronized (sentStore.lock) {
                    List issues = sentStore.readIssues();
                    if (!issues.isEmpty()) {
                        // The file is re-read under the lock, and its first entry is dropped.
                        sentStore.writeJson(sentStore.issuesFile, kotlin.collections.CollectionsKt.drop(issues, 1));
                    }
                }
                // Only successful sends are counted, so discarded 400 and 413 issues are not.
                if (result.isSuccess()) {
                    count = count + 1;
                }
            } catch (ApiException ignored) {
                return count;
            }
        }
    }

    public final void flushTelemetry() {
        // Sealing also marks activity, whether or not telemetry is active.
        lastActiveTime = ((Number) environment.timeSource.invoke()).longValue();
        DailyStore daily = telemetryQueue;
        AppConfig env = this.environment;
        TelemetryContext snapshot = new TelemetryContext(env.identity, env.storage);

        if (daily.active) {
            try {
                synchronized (daily.lock) {
                    for (String key : (List<String>) daily.listKeys()) {
                        File file = new File(daily.directory, key + ".json");
                        Page page;
                        // The current day's page is taken from memory. Other days are loaded from
                        // their files.
                        if (kotlin.jvm.internal.Intrinsics.areEqual(key, daily.currentKey)) {
                            page = daily.cache;
                        } else {
                            page = daily.loadPage(key);
                        }
                        // 16 random bytes give a 32-character hex nonce, which appears both in the
                        // sealed report and in its file name.
                        byte[] nonce = new byte[16];
                        DailyStore.random.nextBytes(nonce);
                        String nonceHex = kotlin.collections.ArraysKt.joinToString(nonce, "", "", "", -1, "...", MappingFunction.HEX_BYTE_UNSIGNED);
                        Boolean reported = null;
                        byte[] sealed;
                        if (page != null) {
                            sealed = ReportCodec.buildDayReport(key, page, snapshot, nonceHex, (kotlin.jvm.functions.Function1) daily.emptyFactory);
                        } else {
                            sealed = null;
                        }
                        if (sealed != null) {
                            new File(daily.directory, "sealed").mkdirs();
                            // sequence numbers keep sealed files in write order
                            daily.sequence = Math.max(((Number) daily.clock.invoke()).longValue(), daily.sequence + 1L);
                            // The sequence is zero-padded to 15 digits, so key k with sequence 42
                            // is named k.000000000000042.<nonce>.json and names sort in sequence
                            // order.
                            String sealedFileName = String.format("%s.%015d.%s.json", key, Long.valueOf(daily.sequence), nonceHex);
                            // The report is written under a .tmp name and then renamed. If the
                            // rename fails, the target is deleted and the rename tried once more.
                            File tmp = new File(new File(daily.directory, "sealed"), sealedFileName + ".tmp");
                            kotlin.io.FilesKt.writeBytes(tmp, sealed);
                            File target = new File(new File(daily.directory, "sealed"), sealedFileName);
                            if (!tmp.renameTo(target)) {
                                target.delete();
                                if (!tmp.renameTo(target)) {
                                    // This exception is caught by the outer catch, which ends the
                                    // whole pass and leaves later pages unsealed.
                                    throw new IOException("cannot write " + sealedFileName);
                                }
                            }
                        }
                        // After sealing, only recitedIds, learnerDone, dayRules and dayHosts are
                        // carried into a new page. The rest has gone into the sealed report.
                        Page drained;
                        if (page != null) {
                            drained = new Page();
                            ReadingStats source = page.reading;
                            ReadingStats dest = drained.reading;
                            dest.recitedIds.addAll(source.recitedIds);
                            dest.learnerDone = source.learnerDone;
                            drained.dayRules.addAll(page.dayRules);
                            drained.dayHosts.addAll(page.dayHosts);
                        } else {
                            drained = null;
                        }
                        // The page file is rewritten when something was kept, and deleted when
                        // nothing was.
                        if (drained != null && (!drained.reading.recitedIds.isEmpty() || drained.reading.learnerDone || !drained.dayRules.isEmpty() || !drained.dayHosts.isEmpty())) {
                            daily.writePage(key, drained);
                        } else {
                            file.delete();
                        }
                        // For the current day, the in-memory cache is replaced, with a fresh page
                        // if needed. The listener cohort's reported flag is carried over, and the
                        // cache is marked clean.
                        if (kotlin.jvm.internal.Intrinsics.areEqual(key, daily.currentKey)) {
                            CohortKey currentRef = daily.listener;
                            boolean reporting;
                            if (currentRef != null) {
                                Page current = daily.cache;
                                if (current != null) {
                                    LinkedHashMap usage = current.cohorts;
                                    if (usage != null) {
                                        UsageStats stats = (UsageStats) usage.get(currentRef);
                                        if (stats != null) {
                                            reported = stats.reported;
                                        }
                                    }
                                }
                                reporting = kotlin.jvm.internal.Intrinsics.areEqual(reported, Boolean.TRUE);
                            } else {
                                reporting = false;
                            }
                            if (drained == null) {
                                drained = new Page();
                            }
                            daily.cache = drained;
                            if (reporting) {
                                CohortKey tip = daily.listener;
                                if (tip != null) {
                                    drained.statsFor(tip).reported = true;
                                }
                            }
                            daily.dirty = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // An upload is scheduled even when telemetry is inactive.
        this.environment.analytics.scheduleUpload(this);
    }

    public final int sendSealedEvents() {
        DailyStore daily = this.telemetryQueue;
        List files;
        synchronized (daily.lock) {
            ArrayList found = new ArrayList();
            // A missing sealed directory counts as empty. Names that do not match shardPattern are
            // left alone.
            File[] listed = new File(daily.directory, "sealed").listFiles();
            if (listed == null) {
                listed = new File[0];
            }

            for (File file : listed) {
                String name = file.getName();
                kotlin.text.MatchResult match = DailyStore.shardPattern.matchEntire(name);
                if (match != null) {
                    // Files whose day is more than seven days old are deleted without sending.
                    // onReset runs only when a delete succeeds, and its errors are ignored.
                    if (daily.daysSince((String) ((java.util.List) match.getGroupValues()).get(1)) > 7L) {
                        if (file.delete()) {
                            try {
                                ((kotlin.jvm.functions.Function0) daily.onReset).invoke();
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        found.add(file);
                    }
                }
            }
            // Files are sent in name order, which follows their padded sequence within each key.
            files = kotlin.collections.CollectionsKt.sortedWith(found, java.util.Comparator.comparing(File::getName));
        }
        int count = 0;
        for (File file : (List<File>) files) {
            byte[] payload;
            try {
                payload = kotlin.io.FilesKt.readBytes(file);
            } catch (Exception e) {
                telemetryQueue.deleteFile(file);
                continue;
            }
            try {
                if (false) {
                    throw (ApiException) null;
                }
                HttpResponse result = (HttpResponse) this.callWithRetry("events", new BranchLambda(12, this, payload));
                this.eventQueue.onResponse(result.statusCode, result.parseRetryAfter());
                // An accepted upload deletes the file, counts it and resets the failure count for
                // the backoff.
                if (result.statusCode == 202 || result.isSuccess()) {
                    telemetryQueue.deleteFile(file);
                    ++count;
                    failureCount = 0;
                    continue;
                }
                int status = result.statusCode;
                // A 400 deletes the file, reports a bad request and records an events error, then
                // moves on to the next file.
                if (status == 400) {
                    telemetryQueue.deleteFile(file);
                    reportError(this, "other", "bad_request:events", null, 28);
                    recordError(new ErrorCause("events", "http", Integer.valueOf(400), null, ErrorClassifier.httpErrorReason(result.error()), null, null, 232));
                    continue;
                }
                // A 413 payload cannot succeed later, so it is deleted and recorded, and sending
                // continues.
                if (status == 413) {
                    telemetryQueue.deleteFile(file);
                    recordError(new ErrorCause("events", "http", Integer.valueOf(413), null, ErrorClassifier.httpErrorReason(result.error()), null, null, 232));
                    continue;
                }
                // A 403 may stop the network through handleFailure. A 429 only stops the pass,
                // since onResponse has already taken its retry time. Any other status schedules a
                // backoff.
                if (status == 403) {
                    ApiError error = result.error();
                    handleFailure(new ApiException(error, "events", null, 12), "events");
                } else if (status != 429) {
                    scheduleBackoff();
                }
            } catch (ApiException e3) {
                // An exception without an error body, or a retryable one, schedules a backoff.
                // Either way the pass ends with the count so far.
                if (e3.error == null || e3.isRetryable()) {
                    scheduleBackoff();
                }
                return count;
            }
            // Any status that is not handled above ends the pass with the current file kept.
            break;
        }
        return count;
    }

    public final void recordError(ErrorCause cause) {
        recordIssue(cause, "none");
    }

    public final LinkedHashMap buildErrorTags(ErrorCause cause) {
        LinkedHashMap fields = new LinkedHashMap();
        String str = cause.errorName;
        if (str != null) {
            fields.put("error_name", str);
        }
        String str2 = cause.errorCode;
        if (str2 != null) {
            fields.put("error_code", str2);
        }
        Number number = cause.retries;
        if (number != null) {
            fields.put("retries", Integer.valueOf(number.intValue()));
        }
        String hostRole = cause.hostRole;
        // Without an explicit host role, one is derived from the stage and the reason. The
        // fallback flag is written only when a host role exists, and defaults to false.
        if (hostRole == null) {
            hostRole = ErrorClassifier.surfaceFor(cause.stage, cause.reason);
        }
        if (hostRole != null) {
            fields.put("host_role", hostRole);
            Boolean bool = cause.fallback;
            fields.put("fallback", Boolean.valueOf(bool != null ? bool.booleanValue() : false));
        }

        // deviceRevision supplies revision and build when it is set. Otherwise the config's
        // recommended version becomes the revision, and the recommended map's revision string
        // becomes the build.
        kotlin.Pair pair2 = this.deviceRevision;
        if (pair2 == null) {
            RemoteConfig load = this.configStore.load();
            if (load != null) {
                String d = load.getRecommendedVersion();
                Map map = load.getRecommended();
                Object obj = map != null ? map.get("revision") : null;
                pair2 = new kotlin.Pair(d, obj instanceof String ? (String) obj : null);
            } else {
                pair2 = null;
            }
            if (pair2 == null) {
                pair2 = new kotlin.Pair(null, null);
            }
        }

        String str4 = (String) pair2.getFirst();
        String str5 = (String) pair2.getSecond();
        if (str4 != null) {
            fields.put("revision", str4);
        }
        if (str5 != null) {
            fields.put("build", str5);
        }
        String str6 = this.environment.storage.model;
        if (str6 != null) {
            fields.put("device_model", str6);
        }
        // ram_tier is always written, even when the device reports null.
        fields.put("ram_tier", this.environment.storage.ramTier);
        String str7 = this.environment.storage.variant;
        if (str7 != null) {
            fields.put("", str7);
        }

        try {
            // The bucket is chosen by usable space in the cache directory, split at 100 MB, 500
            // MB, 1 GB and 5 GB. Errors leave the field out.
            if (this.environment.cacheDir.isDirectory()) {
                long l = this.environment.cacheDir.getUsableSpace();
                String storageFree = l < 100000000L ? "" : l < 500000000L ? "" : l < 1000000000L ? "" : l < 5000000000L ? "" : "";
                fields.put("storage_free", storageFree);
            }
        } catch (Exception ignored) {
        }
        return fields;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
