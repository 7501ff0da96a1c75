/*
 * Runs one of eighteen callbacks behind a single Function1, picked by the int branch given at
 * construction, with context and captured holding the two objects that callback needs. The
 * branches cover model manifest loading and key checks, CPU failover reporting, progress and
 * session hand-offs, HTTP status handling, building and sending error reports, and aggregating
 * daily usage into a Page. Cases 13 to 17 and the default case all take a Page and update a
 * DailyStore, and most of them then call flushIfDue. The default case opens a cohort by setting
 * DailyStore.listener, and case 17 reads and then clears it, so a session end only counts after a
 * matching start. Any Throwable from a branch leaves invoke unchanged through rethrow.
 */
package ai.quaroren.tajweedformer.core;

import android.widget.LinearLayout;

import kotlin.ranges.RangesKt;

import app.zenbenex.Model;
import app.zenbenex.Backend;
import app.zenbenex.BackendChoice;
import app.zenbenex.ConfigSnapshot;
import app.zenbenex.DownloadFailedException;
import app.zenbenex.EncryptionInfo;
import app.zenbenex.InvalidModelError;
import app.zenbenex.ListenerRegistry2;
import app.zenbenex.DownloadObserver;
import app.zenbenex.ModelClient;
import app.zenbenex.ModelLoader;
import b.DownloadManager;
import app.zenbenex.ProfileProgress;
import app.zenbenex.ZenbenexError;

import app.cloud.AppConfig;
import app.cloud.AppIdentity;
import app.cloud.ApiError;
import app.cloud.ApiException;
import app.cloud.CloudManager;
import app.cloud.CohortKey;
import app.cloud.DailyStore;
import app.cloud.DeviceInfo;
import app.cloud.DownloadKey;
import app.cloud.DownloadRecord;
import app.cloud.ErrorClassifier;
import app.cloud.ErrorReportQueue;
import app.cloud.EventData;
import app.cloud.FirstSeenState;
import app.cloud.HistogramBuckets;
import app.cloud.Broken;
import app.cloud.HttpResponse;
import app.cloud.Page;
import app.cloud.SessionEnd;
import app.cloud.PromoKey;
import app.cloud.PromoStats;
import app.cloud.ReadingStats;
import app.cloud.ReportCodec;
import app.cloud.ReportFormat;
import app.cloud.ReportPayload;
import app.cloud.RequestLambda;
import app.cloud.ResultHandler;
import app.cloud.SessionStart;
import app.cloud.TokenAuth;
import app.cloud.UsageStats;
import app.cloud.WrappedException;

import app.audio2.ProcessResult;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import unnamed.Helpers;

import metrics.BucketLabels;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance is fixed to one behaviour at construction; invoke takes a single argument whose
 * type depends on the branch and returns Unit, a value or null as that branch decides.
 */
public final class BranchLambda extends Lambda implements Function1 {
    /**
     * Values 0 to 17 select their own case, and any other value falls to the default case, which
     * handles a session start on a Page.
     */
    public final int branch;
    /**
     * Untyped on purpose: each case casts context and captured to the types it needs, so pairing
     * the wrong objects with a branch ends in a ClassCastException that is rethrown from invoke.
     */
    public final Object context;
    public final Object captured;

    /**
     * super(1) declares the arity of one that Function1 expects; the three arguments are stored as
     * given, with no checks.
     */
    public BranchLambda(int branchId, Object ctx, Object cap) {
        super(1);
        branch = branchId;
        context = ctx;
        captured = cap;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke(Object value) {
        // The outer try covers every case so that any Throwable, checked or not, goes through
        // rethrow rather than being wrapped.
        try {
            switch (branch) {
                case 0: {
                    // The key is passed on to the context function, but the value returned is the
                    // installer's own key field, not the argument.
                    String key = (String) value;
                    ((Function1) context).invoke(key);
                    return ((ModelInstaller) captured).key;
                }
                case 1: {
                    byte[] bytes = (byte[]) value;
                    DownloadManager store = (DownloadManager) captured;
                    // Fails fast on a null byte array before the store is touched.
                    Intrinsics.checkNotNullParameter(bytes, "b");
                    Ref.ObjectRef result = (Ref.ObjectRef) context;
                    try {
                        // lets the checked catch below compile
                        if (false) {
                            throw (ZenbenexError) null;
                        }
                        // A ZenbenexError from parsing is rethrown tagged "manifest". The parsed
                        // manifest reaches the caller only through the ObjectRef.
                        result.element = store.parseManifest(bytes);
                    } catch (ZenbenexError e) {
                        throw DownloadManager.tagError(e, "manifest");
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    String reason = (String) value;
                    Intrinsics.checkNotNullParameter(reason, "why");
                    Model engine = (Model) context;
                    // The choice always names Backend.CPU with source "failover" and the given
                    // reason, along with the model's soc, name and owner label, and it becomes the
                    // model's status before any listener hears of it.
                    BackendChoice choice = new BackendChoice(Backend.CPU, "failover", reason,
                            engine.config.soc, engine.name, engine.owner.config.getLabel());
                    ((Model) context).status = choice;
                    // The registry is a CopyOnWriteArrayList, so listeners added or removed during
                    // the loop do not break it. Each listener's failure is swallowed, so one bad
                    // listener stops neither the rest nor the report below.
                    for (DownloadObserver listener : (CopyOnWriteArrayList<DownloadObserver>) ListenerRegistry2.listeners) {
                        try {
                            Intrinsics.checkNotNull(listener);
                            listener.attach(choice);
                        } catch (Throwable ignored) {
                        }
                    }
                    CoreConfig cfg = (CoreConfig) captured;
                    // Reports the same failover to cfg.hashSource as a PromotionInfo. A null
                    // dialect on the owner's config becomes an empty string.
                    cfg.hashSource.invoke(new PromotionInfo(
                            cfg.soc,
                            ((Model) context).owner.config.getLabel(),
                            ((Model) context).name,
                            false, null,
                            "failover", reason, null,
                            ((Model) context).owner.config.dialect == null ? "" : ((Model) context).owner.config.dialect,
                            null, null, 3216));
                    return Unit.INSTANCE;
                }
                case 3: {
                    Boolean flag = (Boolean) value;
                    // getClass() throws on a null flag before the layout or the callback sees
                    // anything.
                    flag.getClass();
                    ((LinearLayout) context).sendAccessibilityEvent(1);
                    ((Function1) captured).invoke(flag);
                    return Unit.INSTANCE;
                }
                case 4: {
                    ProfileProgress progress = (ProfileProgress) value;
                    Intrinsics.checkNotNullParameter(progress, "p");
                    ((Ref.BooleanRef) context).element = true;
                    try {
                        Function2 flow = (Function2) captured;
                        // A null callback is skipped, and any Exception it throws is dropped, so a
                        // broken progress callback never aborts the transfer.
                        if (flow != null) {
                            flow.invoke(progress.bytes, progress.total);
                        }
                    } catch (Exception ignored) {
                    }
                    return Unit.INSTANCE;
                }
                case 5: {
                    String base = (String) value;
                    DownloadManager store = (DownloadManager) context;
                    File folder = store.folder;
                    String configName = (String) captured;
                    // A null base is stored as an empty string, and the null check below still
                    // uses the original argument.
                    store.setBaseUrl(base == null ? "" : base);
                    // The local manifest is checked before any fetch. Only a missing base together
                    // with a missing file is fatal; either one alone lets the call go on.
                    boolean manifestExists = new File(folder, "manifest.json").isFile();
                    if (base == null && !manifestExists) {
                        throw new DownloadFailedException("manifest.json",
                                "the lease answer names no valid folder for the build", null);
                    }
                    // Passes true when no manifest.json is on disk, and false when one is there.
                    ConfigSnapshot snapshot = store.getManifest(!manifestExists);
                    EncryptionInfo info = snapshot.metadata;
                    // The key id is null when the snapshot has no metadata. Intrinsics.areEqual
                    // treats two nulls as equal, so a missing key id passes only when configName
                    // is null too; any other mismatch throws InvalidModelError with the snapshot
                    // label.
                    if (!Intrinsics.areEqual(info != null ? info.keyId : null, configName)) {
                        throw new InvalidModelError(Helpers.concat(
                                "the manifest's key id is not the one the config named for build ",
                                snapshot.getLabel()));
                    }
                    // The bytes come from the file in the store folder as it stands after the
                    // check, not from the snapshot object.
                    return kotlin.io.FilesKt.readBytes(new File(folder, "manifest.json"));
                }
                case 6: {
                    ModelLoader loader = (ModelLoader) value;
                    Intrinsics.checkNotNullParameter(loader, "m");
                    ModelClient client = (ModelClient) context;
                    Object lock = client.closeLock;
                    String buildKey = (String) captured;
                    // Both fields change under closeLock, so code that holds the same lock never
                    // sees a session paired with another build's key.
                    synchronized (lock) {
                        // ensureOpen runs first, so a closed client throws before the session and
                        // build are recorded.
                        client.ensureOpen();
                        client.activeSession = loader;
                        client.activeBuild = buildKey;
                    }
                    return Unit.INSTANCE;
                }
                case 7: {
                    ProcessResult result = (ProcessResult) value;
                    Intrinsics.checkNotNullParameter(result, "r");
                    ((Function2) context).invoke(((CloudManager) captured).session, result);
                    return Unit.INSTANCE;
                }
                case 8: {
                    Unit unit = Unit.INSTANCE;
                    Throwable error = (Throwable) value;
                    ((Function1) context).invoke(error);
                    kotlinx.coroutines.channels.Channel holder = (kotlinx.coroutines.channels.Channel) ((o9.s) captured).u;
                    // Closing first means no new items can arrive, so the loop below empties what
                    // was already queued.
                    holder.close(error);
                    Unit result;
                    // The loop repeats until tryReceive gives nothing or a ChannelResult.Failed. Every other value gets
                    // the error, or a CancellationException when the error is null.
                    do {
                        Object current = ChannelPoll.tryReceiveOrNull(holder);
                        if (current instanceof kotlinx.coroutines.channels.ChannelResult.Failed) {
                            current = null;
                        }
                        if (current != null) {
                            ((c1.l0_2) current).b.completeExceptionally(
                                    error == null
                                            ? new CancellationException("DataStore scope was cancelled before updateData could complete")
                                            : error);
                            result = unit;
                        } else {
                            result = null;
                        }
                    } while (result != null);
                    // Returns Unit however many pending items were failed, including none.
                    return unit;
                }
                case 9: {
                    String host = (String) value;
                    Intrinsics.checkNotNullParameter(host, "h");
                    // A host equal to the context string maps to the captured string. Any other
                    // host gets the https scheme prepended, so it is never left without one.
                    return host.equals((String) context)
                            ? (String) captured
                            : "https://".concat(host);
                }
                case 10: {
                    HttpResponse response = (HttpResponse) value;
                    Intrinsics.checkNotNullParameter(response, "a");
                    int status = response.statusCode;
                    // 304 is accepted only when the context string is non-null, and the handler is
                    // not called for it, since there is no new body. With a null context it throws
                    // like any other failure.
                    if (status == 304) {
                        if ((String) context == null) {
                            throw new WrappedException(null);
                        }
                    } else {
                        // Only 200 reaches the handler; any status other than 200 or 304 throws
                        // WrappedException.
                        if (status != 200) {
                            throw new WrappedException(null);
                        }
                        ((ResultHandler) captured).invoke(response);
                    }
                    return Unit.INSTANCE;
                }
                case 11: {
                    ReportPayload payload = (ReportPayload) value;
                    Intrinsics.checkNotNullParameter(payload, "r");
                    CloudManager cloud = (CloudManager) context;
                    ErrorReportQueue queue = cloud.issueBuffer;
                    AppConfig env = cloud.environment;
                    AppIdentity app = env.identity;
                    DeviceInfo device = env.storage;
                    // getClass() makes a null queue throw before the report is built.
                    queue.getClass();
                    Intrinsics.checkNotNullParameter(app, "app");
                    Intrinsics.checkNotNullParameter(device, "device");
                    Map detail = payload.detail;
                    // errorMap collects the nested "error" object. Each optional field goes in
                    // only when readString, given the detail map and a pattern or null, returns a
                    // non-null string.
                    LinkedHashMap errorMap = new LinkedHashMap();
                    errorMap.put("stage", payload.stage);
                    errorMap.put("reason", payload.reason);
                    Number httpStatus = payload.httpStatus;
                    // An HTTP status is kept only when it lies in the range from 100 up to but not
                    // including 600. For example, 503 is kept, while 0 or 700 leaves the key out.
                    if (httpStatus != null) {
                        int intValue = httpStatus.intValue();
                        if (!(100 <= intValue && intValue < 600)) {
                            httpStatus = null;
                        }
                        if (httpStatus != null) {
                            errorMap.put("http_status", httpStatus.intValue());
                        }
                    }
                    String errorName = ErrorReportQueue.readString(detail, "error_name", ErrorClassifier.classNamePattern);
                    if (errorName != null) {
                        errorMap.put("error_name", errorName);
                    }
                    String errorCode = ErrorReportQueue.readString(detail, "error_code", ErrorClassifier.codePattern);
                    if (errorCode != null) {
                        errorMap.put("error_code", errorCode);
                    }
                    // The count is clamped into the range 1 to 100000, so 0 is sent as 1 and
                    // 250000 as 100000.
                    errorMap.put("count", RangesKt.coerceIn(payload.count, 1, 100000));
                    // Retries count only when the detail value is a Number. It is cut to an int
                    // and clamped to the range 0 to 1000, so a string or missing value leaves the
                    // key out.
                    Object retriesObj = detail.get("retries");
                    Number retries = retriesObj instanceof Number ? (Number) retriesObj : null;
                    Number retriesInt = retries != null ? (Number) retries.intValue() : null;
                    if (retriesInt != null) {
                        errorMap.put("retries", RangesKt.coerceIn(retriesInt.intValue(), 0, 1000));
                    }
                    errorMap.put("first_launch", payload.firstLaunch);
                    errorMap.put("first_report", payload.firstReport);
                    String build = ErrorReportQueue.readString(detail, "build", ErrorClassifier.sha1Pattern);
                    if (build != null) {
                        errorMap.put("build", build);
                    }
                    String deviceModel = ErrorReportQueue.readString(detail, "device_model", ErrorClassifier.codeListPattern);
                    if (deviceModel != null) {
                        errorMap.put("device_model", deviceModel);
                    }
                    // ram_tier, abi and host_role are read with no pattern and are kept only when
                    // their allowed sets contain the value; an unlisted value drops the key.
                    String ramTier = ErrorReportQueue.readString(detail, "ram_tier", null);
                    if (ramTier != null) {
                        if (!ErrorClassifier.threadBucketSet.contains(ramTier)) {
                            ramTier = null;
                        }
                        if (ramTier != null) {
                            errorMap.put("ram_tier", ramTier);
                        }
                    }
                    // storage_free goes in as readString returns it, with no set check.
                    String storageFree = ErrorReportQueue.readString(detail, "storage_free", null);
                    if (storageFree != null) {
                        errorMap.put("storage_free", storageFree);
                    }
                    String abi = ErrorReportQueue.readString(detail, "abi", null);
                    if (abi != null) {
                        if (!ErrorClassifier.abiSet.contains(abi)) {
                            abi = null;
                        }
                        if (abi != null) {
                            errorMap.put("abi", abi);
                        }
                    }
                    String hostRole = ErrorReportQueue.readString(detail, "host_role", null);
                    if (hostRole != null) {
                        if (!ErrorClassifier.surfaceSet.contains(hostRole)) {
                            hostRole = null;
                        }
                        if (hostRole != null) {
                            errorMap.put("host_role", hostRole);
                        }
                    }
                    Object fallbackObj = detail.get("fallback");
                    Boolean fallback = fallbackObj instanceof Boolean ? (Boolean) fallbackObj : null;
                    // fallback must be a real Boolean, and it is recorded only when host_role
                    // survived above, so it never shows up without a host role.
                    if (fallback != null && errorMap.containsKey("host_role")) {
                        errorMap.put("fallback", fallback);
                    }
                    // requestMap is the outer envelope: day, app and device fields, kind "error",
                    // code, optional revision and backend, and the errorMap under "error".
                    LinkedHashMap requestMap = new LinkedHashMap();
                    requestMap.put("day", payload.day);
                    requestMap.put("platform", app.platform);
                    requestMap.put("sdk_version", "4.0.3");
                    requestMap.put("app_version", app.appVersion);
                    String osVersion = device.osVersion;
                    // The pattern is anchored at the start and allows one or two digits, then up
                    // to two groups of a dot and one to three digits.
                    Pattern pattern = Pattern.compile("^\\d{1,2}(\\.\\d{1,3}){0,2}");
                    Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                    String trimmed = StringsKt.trim(osVersion).toString();
                    Intrinsics.checkNotNullParameter(trimmed, "input");
                    Matcher matcher = pattern.matcher(trimmed);
                    Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                    // On the trimmed input, "14.1.2 beta" gives "14.1.2". When nothing matches, as
                    // with "beta", the first 32 characters of the untrimmed osVersion are sent.
                    kotlin.text.MatchResult match = new kotlin.text.Regex(pattern).find(trimmed, 0);
                    String osVersionShort;
                    if (match != null) {
                        osVersionShort = match.getValue();
                        Intrinsics.checkNotNullExpressionValue(osVersionShort, "group(...)");
                    } else {
                        osVersionShort = StringsKt.take(osVersion, 32);
                    }
                    requestMap.put("os_version", osVersionShort);
                    requestMap.put("device_class", device.deviceClass);
                    String revision = ErrorReportQueue.readString(detail, "revision", ErrorClassifier.versionPattern);
                    if (revision != null) {
                        requestMap.put("revision", revision);
                    }
                    requestMap.put("kind", "error");
                    requestMap.put("code", payload.code);
                    String backend = ErrorReportQueue.readString(detail, "backend", null);
                    if (backend != null) {
                        requestMap.put("backend", backend);
                    }
                    requestMap.put("error", errorMap);
                    HttpResponse response;
                    boolean success;
                    try {
                        // The request goes through callWithRetry under the name "issues". The
                        // status and any Retry-After value then go to issueQueue, whether or not
                        // the send succeeded.
                        response = (HttpResponse) cloud.callWithRetry("issues", new RequestLambda(cloud, requestMap, 0));
                        cloud.issueQueue.onResponse(response.statusCode, response.parseRetryAfter());
                        success = response.isSuccess();
                    } catch (Exception e) {
                        return null;
                    }
                    try {
                        int result;
                        // A successful response bumps the captured counter and is reported as 202,
                        // whatever its own code. Any other response returns its real status, for
                        // example 500.
                        if (success) {
                            ((Ref.IntRef) captured).element++;
                            result = 202;
                        } else {
                            result = response.statusCode;
                        }
                        return result;
                    } catch (Exception e) {
                        return null;
                    }
                }
                case 12: {
                    String token = (String) value;
                    Intrinsics.checkNotNullParameter(token, "it");
                    MediaShareApiHandler pipeline = ((CloudManager) context).pipeline;
                    byte[] body = (byte[]) captured;
                    pipeline.getClass();
                    // The token from the argument becomes the only auth source; addAuthHeaders
                    // writes into the fresh header map before the JSON content type is added.
                    app.cloud.UploadAuth auth = new TokenAuth(token);
                    LinkedHashMap headers = new LinkedHashMap();
                    auth.addAuthHeaders(headers);
                    headers.put("content-type", "application/json");
                    // Posts the captured bytes to the events endpoint through the pipeline.
                    HttpResponse response = MediaShareApiHandler.executeRequest(pipeline, "POST", "/v1/events", headers, body, null, null, 112);
                    // Only 401 is turned into an ApiException for "events". Every other status,
                    // errors included, is returned to the caller to inspect.
                    if (response.statusCode == 401) {
                        ApiError apiError = response.toApiException();
                        throw new ApiException(apiError, "events", null, 12);
                    }
                    return response;
                }
                case 13: {
                    Page page = (Page) value;
                    String reasonKey = "other";
                    Intrinsics.checkNotNullParameter(page, "a");
                    DownloadRecord record = (DownloadRecord) context;
                    String revision = record.revision;
                    kotlin.text.Regex versionRegex = DeviceInfo.versionRegex;
                    String sanitized = ReportCodec.sanitizeId(record.profile);
                    // A profile that sanitizeId rejects is counted under "other", so odd ids do
                    // not create their own rows.
                    String profile = sanitized == null ? "other" : sanitized;
                    String build = record.build;
                    // Downloads are grouped by revision, profile and build, and each group gets
                    // its own Broken tally.
                    DownloadKey key = new DownloadKey(revision, profile, build);
                    LinkedHashMap downloads = page.downloads;
                    Object existing = downloads.get(key);
                    // The first record for a key creates a zeroed entry and stores it in the page
                    // before it is updated.
                    if (existing == null) {
                        Broken created = new Broken(0L, 0, 0, 0, new LinkedHashMap());
                        downloads.put(key, created);
                        existing = created;
                    }
                    Broken entry = (Broken) existing;
                    // Bytes are added for failed downloads as well as successful ones.
                    entry.bytes += record.bytes;
                    if (record.success) {
                        entry.success++;
                    } else {
                        entry.failed++;
                        String failure = record.failureReason;
                        if (failure != null) {
                            // A failure reason outside Broken.reasonOrder counts as "other", as
                            // does a null one, so the reasons map only holds listed names plus
                            // "other".
                            if (!Broken.reasonOrder.contains(failure)) {
                                failure = null;
                            }
                            if (failure != null) {
                                reasonKey = failure;
                            }
                        }
                        Map reasons = entry.reasons;
                        Integer count = (Integer) reasons.get(reasonKey);
                        int intValue;
                        if (count != null) {
                            intValue = count;
                        } else {
                            intValue = 0;
                        }
                        intValue++;
                        reasons.put(reasonKey, intValue);
                    }
                    // Resumed is counted on its own, so a download can add to both success or
                    // failed and resumed.
                    if (record.resumed) {
                        entry.resumed++;
                    }
                    // flushIfDue is called with true after every record.
                    DailyStore.flushIfDue((DailyStore) captured, true);
                    return Unit.INSTANCE;
                }
                case 14: {
                    Page page = (Page) value;
                    Intrinsics.checkNotNullParameter(page, "a");
                    // Nothing is counted unless the store's emptyFactory returns true for
                    // "health".
                    if ((Boolean) ((Function1) ((DailyStore) context).emptyFactory).invoke("health")) {
                        ReadingStats reading = page.reading;
                        String health = (String) captured;
                        // A null health value increments missingCount. A value that is not in
                        // healthKeys is counted under "other".
                        if (health == null) {
                            reading.missingCount++;
                        } else {
                            LinkedHashMap healthCounts = reading.healthCounts;
                            if (!ReadingStats.healthKeys.contains(health)) {
                                health = null;
                            }
                            ReadingStats.bump(healthCounts, health == null ? "other" : health, 1);
                        }
                        DailyStore.flushIfDue((DailyStore) context, true);
                    }
                    return Unit.INSTANCE;
                }
                case 15: {
                    Page page = (Page) value;
                    Intrinsics.checkNotNullParameter(page, "a");
                    EventData event = (EventData) context;
                    String revision = event.revision;
                    String contextName = event.context;
                    String backend = event.backend;
                    String build = event.build;
                    // statsFor returns the page's usage stats for this revision, context, backend
                    // and build cohort.
                    UsageStats stats = page.statsFor(new CohortKey(revision, contextName, backend, build));
                    List sizeBuckets = HistogramBuckets.sizeBuckets;
                    // The event duration is added to that cohort's byAgent latency histogram.
                    HistogramBuckets.recordLatency(stats.byAgent, event.duration);
                    DailyStore.flushIfDue((DailyStore) captured, true);
                    return Unit.INSTANCE;
                }
                case 16: {
                    Page page = (Page) value;
                    DailyStore store = (DailyStore) captured;
                    Intrinsics.checkNotNullParameter(page, "a");
                    PromotionInfo info = (PromotionInfo) context;
                    String version = info.version;
                    String reason = info.reason;
                    String promoContext = info.context;
                    String promoBuild = info.build;
                    // Promotion stats are keyed by the fixed "npu" tag plus the info's version,
                    // context and build, and a missing entry is created empty.
                    PromoKey promoKey = new PromoKey("npu", version, promoContext, promoBuild);
                    LinkedHashMap npuStats = page.promotions;
                    Object existing = npuStats.get(promoKey);
                    if (existing == null) {
                        existing = new PromoStats();
                        npuStats.put(promoKey, existing);
                    }
                    PromoStats promo = (PromoStats) existing;
                    ArrayList slowerSamples = promo.slowerThanCpu;
                    LinkedHashMap reasonMap = promo.reasons;
                    String stageName;
                    // A failover counts as a failover with cause "exception" and as a demotion
                    // with reason "failover". It does not count as an attempt, and it skips the
                    // timing histograms below.
                    if (info.failover) {
                        promo.failovers++;
                        DailyStore.incrementCount(store, promo.failoverCauses, "exception");
                        promo.demoted++;
                        DailyStore.incrementCount(store, reasonMap, "failover");
                    } else {
                        promo.attempts++;
                        // A non-failover is always an attempt, and then either a promotion or a
                        // failure.
                        if (info.promoted) {
                            promo.promoted++;
                        } else {
                            String failedAt = info.failedAt;
                            if (failedAt != null) {
                                // For a failed promotion, the failedAt stage is counted only when
                                // it is in stageNames.
                                if (!ReportFormat.stageNames.contains(failedAt)) {
                                    failedAt = null;
                                }
                                if (failedAt != null) {
                                    DailyStore.incrementCount(store, promo.failedAt, failedAt);
                                }
                            }
                            // The reason is counted only when it is in reasonNames; an unlisted or
                            // null reason counts as "other".
                            if (reason != null) {
                                if (ReportFormat.reasonNames.contains(reason)) {
                                    stageName = reason;
                                } else {
                                    stageName = null;
                                }
                                if (stageName == null) {
                                    stageName = "other";
                                }
                            } else {
                                stageName = "other";
                            }
                            DailyStore.incrementCount(store, reasonMap, stageName);
                        }
                        // Compile time is bucketed against edges at 1000, 5000, 15000, 30000,
                        // 60000 and 120000, so 7000 lands between the 5000 and 15000 edges.
                        Number compileMs = info.compileMs;
                        if (compileMs != null) {
                            double doubleValue = compileMs.doubleValue();
                            LinkedHashMap compileHist = promo.compileMs;
                            Intrinsics.checkNotNullParameter(compileHist, "h");
                            HistogramBuckets.recordBucketed(compileHist, doubleValue,
                                    new double[]{1000.0, 5000.0, 15000.0, 30000.0, 60000.0, 120000.0},
                                    HistogramBuckets.durationBuckets);
                        }
                        Double accelMs = info.acceleratorMs;
                        Double cpuMs = info.cpuMs;
                        // Both times must be present and positive, so the ratio has no zero
                        // divisor and no sign flip. cpuMs 300 and accelMs 100 give 3.0, which is
                        // "le_3". cpuMs 50 and accelMs 100 give 0.5, which is "lt_1", because
                        // lt_0_5 is strictly below 0.5.
                        if (accelMs != null && cpuMs != null && accelMs > 0.0 && cpuMs > 0.0) {
                            LinkedHashMap speedupHist = promo.speedup;
                            double ratio = cpuMs / accelMs;
                            Intrinsics.checkNotNullParameter(speedupHist, "h");
                            // An infinite ratio from an extreme value, or a NaN one, is skipped
                            // rather than bucketed.
                            if (!Double.isInfinite(ratio) && !Double.isNaN(ratio)) {
                                HistogramBuckets.increment(ratio < 0.5 ? "lt_0_5"
                                                : ratio < 1.0 ? "lt_1"
                                                        : ratio <= 1.5 ? "le_1_5"
                                                                : ratio <= 2.0 ? "le_2"
                                                                        : ratio <= 3.0 ? "le_3"
                                                                                : ratio <= 5.0 ? "le_5" : "gt_5",
                                        speedupHist);
                            }
                            // At most 8 time pairs are kept per promotion key, and only for the
                            // "slower_than_cpu" reason, so the list cannot grow without limit.
                            if (Intrinsics.areEqual(reason, "slower_than_cpu") && slowerSamples.size() < 8) {
                                slowerSamples.add(new Pair(accelMs, cpuMs));
                            }
                        }
                    }
                    DailyStore.flushIfDue(store, true);
                    return Unit.INSTANCE;
                }
                case 17: {
                    Page page = (Page) value;
                    Intrinsics.checkNotNullParameter(page, "a");
                    CohortKey cohort = ((DailyStore) context).listener;
                    // A session end only counts when the default case has set a listener cohort;
                    // otherwise this branch does nothing but return Unit.
                    if (cohort != null) {
                        // When the session ended this way, the counters saved on the store are
                        // subtracted from the cohort's stats.
                        if (((SessionEnd) captured).sessionEnded) {
                            UsageStats stats = (UsageStats) page.cohorts.get(cohort);
                            if (stats != null) {
                                Pair[] pairs = new Pair[5];
                                UsageStats prev = ((DailyStore) context).counters;
                                Intrinsics.checkNotNullParameter(prev, "o");
                                // Errors are floored at zero after subtracting, so they never go
                                // negative.
                                stats.errors = Math.max(0, stats.errors - prev.errors);
                                LinkedHashMap byStatus = stats.byStatus;
                                LinkedHashMap prevByStatus = prev.byStatus;
                                pairs[0] = new Pair(byStatus, prevByStatus);
                                LinkedHashMap byRoute = stats.byRoute;
                                LinkedHashMap prevByRoute = prev.byRoute;
                                pairs[1] = new Pair(byRoute, prevByRoute);
                                LinkedHashMap byRegion = stats.byRegion;
                                LinkedHashMap prevByRegion = prev.byRegion;
                                pairs[2] = new Pair(byRegion, prevByRegion);
                                LinkedHashMap byError = stats.byError;
                                LinkedHashMap prevByError = prev.byError;
                                pairs[3] = new Pair(byError, prevByError);
                                LinkedHashMap byKind = stats.byKind;
                                LinkedHashMap prevByKind = prev.byKind;
                                pairs[4] = new Pair(byKind, prevByKind);
                                // Only keys in the saved counters are touched. target {"200":7}
                                // minus {"200":5} leaves 2, while an equal or smaller current
                                // count removes the key.
                                for (Pair pair : (List<Pair>) kotlin.collections.CollectionsKt.listOf(pairs)) {
                                    LinkedHashMap target = (LinkedHashMap) pair.getFirst();
                                    for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) pair.getSecond()).entrySet()) {
                                        String entryKey = (String) entry.getKey();
                                        int intValue = ((Number) entry.getValue()).intValue();
                                        Integer current = (Integer) target.get(entryKey);
                                        if (current == null) {
                                            current = 0;
                                        }
                                        int diff = current.intValue() - intValue;
                                        if (diff > 0) {
                                            target.put(entryKey, diff);
                                        } else {
                                            target.remove(entryKey);
                                        }
                                    }
                                }
                                // A cohort whose every counter, total and map is back to zero or
                                // empty is removed from the page, so this does not leave an empty
                                // row.
                                if (stats.requests == 0 && stats.avgCost == 0.0 && stats.errors == 0
                                        && stats.retries == 0 && stats.byHost.isEmpty()
                                        && stats.cacheHits == 0 && stats.cacheMisses == 0
                                        && stats.byStatus.isEmpty() && stats.byRoute.isEmpty()
                                        && stats.byRegion.isEmpty() && stats.byAgent.isEmpty()
                                        && stats.timeouts == 0 && stats.throttles == 0
                                        && stats.byError.isEmpty() && stats.byKind.isEmpty()
                                        && stats.pending == 0 && stats.bytesIn == 0L && stats.bytesOut == 0L
                                        && stats.totalNanos == 0L && stats.maxNanos == 0L
                                        && stats.byLabel.isEmpty()) {
                                    page.cohorts.remove(cohort);
                                }
                            }
                            // ready is set only when the saved counters had region entries; the
                            // next session start then marks its stats dirty.
                            if (!((DailyStore) context).counters.byRegion.isEmpty()) {
                                ((DailyStore) context).ready = true;
                            }
                            ((DailyStore) context).counters = new UsageStats();
                            ((DailyStore) context).listener = null;
                        } else {
                            UsageStats stats = page.statsFor(cohort);
                            stats.requests++;
                            double avgCost = stats.avgCost;
                            SessionEnd sample = (SessionEnd) captured;
                            // Adds the sample's seconds divided by 60 to the running avgCost
                            // value.
                            stats.avgCost = sample.seconds / 60 + avgCost;
                            // A session that did not complete also counts as a retry.
                            if (!sample.completed) {
                                stats.retries++;
                            }
                            // One clock reading is used for the day index and for the hour bucket,
                            // so both agree.
                            long timestamp = ((Number) ((DailyStore) context).clock.invoke()).longValue();
                            if ((Boolean) ((Function1) ((DailyStore) context).emptyFactory).invoke("lengths")) {
                                ReadingStats reading = page.reading;
                                double seconds = ((SessionEnd) captured).seconds;
                                ReadingStats.bump(reading.takeSeconds,
                                        BucketLabels.bucketLabel(seconds, ReadingStats.lengthEdges,
                                                ReadingStats.lengthLabels), 1);
                            }
                            // Learner stats are worked out at most once per page, because
                            // learnerDone is set at the end of this block.
                            if ((Boolean) ((Function1) ((DailyStore) context).emptyFactory).invoke("learner")
                                    && !page.reading.learnerDone) {
                                FirstSeenState firstSeen = ((DailyStore) context).firstSeenState();
                                // dayIndex counts UTC days since the epoch at 86400000 ms a day,
                                // while epochDay counts calendar days in the store's zone.
                                // activeWeeks holds the first kind and localWeeks the second.
                                long dayIndex = timestamp / 86400000L;
                                ZoneId zone = ((DailyStore) context).zone;
                                Intrinsics.checkNotNullParameter(zone, "zone");
                                long epochDay = Instant.ofEpochMilli(timestamp).atZone(zone).toLocalDate()
                                        .toEpochDay();
                                String bucket = "new";
                                TreeSet localWeeks = firstSeen.localWeeks;
                                TreeSet activeWeeks = firstSeen.activeWeeks;
                                Long firstWeek = firstSeen.firstWeek;
                                // baseline is the first recorded day, or today when none is
                                // recorded yet, which gives a gap of 0.
                                long baseline = firstWeek != null ? firstWeek.longValue() : dayIndex;
                                ArrayList older = new ArrayList();
                                // The TreeSet iterates in ascending order, so the last day kept
                                // here is the most recent active day before today.
                                for (Object day : activeWeeks) {
                                    if (((Number) day).longValue() < dayIndex) {
                                        older.add(day);
                                    }
                                }
                                Long lastSeen = (Long) CollectionsKt.lastOrNull(older);
                                Long recordedFirst = firstSeen.firstWeek;
                                // isNew is 1 when no first day is recorded or when the first day
                                // is today.
                                int isNew = recordedFirst != null && recordedFirst.longValue() != dayIndex
                                        ? 0 : 1;
                                if (firstSeen.firstWeek == null) {
                                    firstSeen.firstWeek = dayIndex;
                                }
                                activeWeeks.add(dayIndex);
                                localWeeks.add(epochDay);
                                // Both sets are cut to their 32 newest entries by dropping the
                                // smallest, after today has been added.
                                while (activeWeeks.size() > 32) {
                                    activeWeeks.remove(activeWeeks.first());
                                }
                                while (localWeeks.size() > 32) {
                                    localWeeks.remove(localWeeks.first());
                                }
                                // The d1, d7 and d30 flags need an exact gap. A first day of 100
                                // and a today of 107 give d7 = 1 and the others 0.
                                long gap = dayIndex - baseline;
                                Integer one = 1;
                                Pair active = new Pair("active", one);
                                Integer newFlag = isNew;
                                Pair newPair = new Pair("new", newFlag);
                                Integer d1Flag = gap == 1L ? 1 : 0;
                                Pair d1Pair = new Pair("d1", d1Flag);
                                Integer d7Flag = gap == 7L ? 1 : 0;
                                Pair d7Pair = new Pair("d7", d7Flag);
                                int d30Flag = gap == 30L ? 1 : 0;
                                Pair[] retention = new Pair[5];
                                retention[0] = active;
                                retention[1] = newPair;
                                retention[2] = d1Pair;
                                retention[3] = d7Pair;
                                Integer d30Value = d30Flag;
                                retention[4] = new Pair("d30", d30Value);
                                LinkedHashMap retentionMap = MapsKt.linkedMapOf(retention);
                                // The gap bucket is the number of days since the last earlier
                                // active day, given as a string, or "gt_30" above 30. Last 104 and
                                // today 107 give "3"; with no earlier day it stays "new".
                                if (lastSeen != null) {
                                    bucket = dayIndex - lastSeen.longValue() > 30L
                                            ? "gt_30"
                                            : String.valueOf(dayIndex - lastSeen.longValue());
                                }
                                int recentDays = 0;
                                // Counts consecutive local days back from today that are in
                                // localWeeks. Today was just added, so the streak is at least 1.
                                for (; localWeeks.contains(epochDay); epochDay--) {
                                    recentDays++;
                                }
                                // A run of 5 days gives "4_6", and 30 or more gives "ge_30".
                                String streak = recentDays >= 30 ? "ge_30"
                                        : recentDays >= 14 ? "14_29"
                                                : recentDays >= 7 ? "7_13"
                                                        : recentDays >= 4 ? "4_6"
                                                                : recentDays >= 2 ? "2_3" : "1";
                                ReadingStats readingState = page.reading;
                                readingState.learner = retentionMap;
                                readingState.learnerGap = bucket;
                                readingState.streak = streak;
                                readingState.learnerDone = true;
                                ((DailyStore) context).flush();
                                ((DailyStore) context).firstSeenState().save();
                            }
                            // Adds to throttles while the store's loaded flag is set; the default
                            // case clears that flag at each session start.
                            if (((DailyStore) context).loaded) {
                                stats.throttles++;
                            }
                            SessionEnd sample2 = (SessionEnd) captured;
                            // Completed sessions add their millis, weight and nanos to the cohort;
                            // weight and nanos are scaled by 40, and maxNanos is added unscaled.
                            if (sample2.completed) {
                                stats.pending++;
                                stats.bytesIn += sample2.millis;
                                long bytesOutBefore = stats.bytesOut;
                                stats.bytesOut = sample2.weight * 40L + bytesOutBefore;
                                long totalBefore = stats.totalNanos;
                                stats.totalNanos = sample2.nanos * 40L + totalBefore;
                                stats.maxNanos += sample2.maxNanos;
                                // Only positive label counts are added, so zero or negative values
                                // never create byLabel keys.
                                for (Map.Entry entry : (Set<Map.Entry>) ((Map) sample2.labels).entrySet()) {
                                    String labelKey = (String) entry.getKey();
                                    int intValue = ((Number) entry.getValue()).intValue();
                                    if (intValue > 0) {
                                        LinkedHashMap byLabel = stats.byLabel;
                                        Integer current = (Integer) byLabel.get(labelKey);
                                        if (current == null) {
                                            current = 0;
                                        }
                                        byLabel.put(labelKey, current.intValue() + intValue);
                                    }
                                }
                                if ((Boolean) ((Function1) ((DailyStore) context).emptyFactory).invoke("lengths")) {
                                    ReadingStats reading = page.reading;
                                    // Session length is bucketed in seconds from millis, so 90000
                                    // ms gives 90.0.
                                    double seconds = sample2.millis / 1000.0;
                                    ReadingStats.bump(reading.sessionSeconds,
                                            BucketLabels.bucketLabel(seconds, ReadingStats.durationEdges,
                                                    ReadingStats.durationLabels), 1);
                                }
                                if ((Boolean) ((Function1) ((DailyStore) context).emptyFactory).invoke("hours")) {
                                    long[] hourly = page.reading.hourSpeechMs;
                                    ZoneId hourZone = ((DailyStore) context).zone;
                                    Intrinsics.checkNotNullParameter(hourZone, "zone");
                                    // getHour gives 0 to 23 in the store's zone, which indexes the
                                    // hourly array.
                                    int hour = Instant.ofEpochMilli(timestamp).atZone(hourZone).getHour();
                                    long hourPrev = hourly[hour];
                                    hourly[hour] = ((SessionEnd) captured).weight * 40L + hourPrev;
                                }
                            }
                            DailyStore storeState = (DailyStore) context;
                            // Clearing the listener means a later end without a new start is
                            // ignored by this case.
                            storeState.listener = null;
                            DailyStore.flushIfDue(storeState, true);
                        }
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    Page page = (Page) value;
                    Intrinsics.checkNotNullParameter(page, "a");
                    // Opens a session: its revision, context, backend and build become the cohort
                    // that case 17 will later close.
                    SessionStart session = (SessionStart) context;
                    String revision = session.revision;
                    String sessionContext = session.context;
                    String backend = session.backend;
                    String build = session.build;
                    CohortKey cohort = new CohortKey(revision, sessionContext, backend, build);
                    DailyStore store = (DailyStore) captured;
                    store.listener = cohort;
                    // Clears loaded and starts fresh counters, so each session's subtraction in
                    // case 17 starts from zero.
                    store.loaded = false;
                    store.counters = new UsageStats();
                    // statsFor makes sure the cohort has an entry on the page, and that entry is
                    // marked dirty when an earlier session end set ready.
                    UsageStats stats = page.statsFor(cohort);
                    if (store.ready) {
                        stats.dirty = true;
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw is there only so the compiler sees every path end.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions from the callees without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged, and
        // the RuntimeException return type lets callers write throw rethrow(thrown).
        throw (T) thrown;
    }
}
