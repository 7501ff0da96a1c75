/*
 * Tracks a rotating set of download hosts and URL prefixes for model files, each picked by attempt
 * index modulo its size. With a RouteManager session present, it promotes the host in use and
 * builds requests. It also reports failover away from the primary host, using the reason recorded
 * for the primary's first failure. The volatile last fields hold that classification:
 * onDownloadError writes them and reportHostUse reads them. readHostConfig and writeHostFile keep
 * a host choice in a small text file.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CallbackDispatch;
import ai.quaroren.tajweedformer.core.FailoverEvent;
import app.cloud.ErrorCause;
import app.cloud.HostRole;
import app.cloud.RouteManager;
import app.cloud.Transfer;
import events.EventBridge;
import errors.ErrorDetails;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.collections.ArraysKt;

import unnamed.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModelSource {
    /**
     * Only these reason strings from ErrorDetails are kept; anything else falls back to "network"
     * or "http".
     */
    public static final Set retryableReasons = ArraysKt.toSet(new String[]{"network", "timeout", "http", "redirect", "invalid_answer"});
    public volatile String lastReason;
    public volatile Integer lastCode;
    public volatile boolean lastRetryable;
    public volatile String lastHost;
    public final List hosts;
    public final List prefixes;
    public final String baseHost;
    public final boolean secure;
    public final RouteManager session;
    public final String folderPath;
    /**
     * Concurrent set of hosts for which startDownload got no request; it decides the retryable
     * flag passed to recordFailover.
     */
    public final ConcurrentHashMap.KeySetView failedHosts;

    public ModelSource(List hosts, List prefixes, String baseHost, boolean secure, RouteManager session, String folderPath) {
        Intrinsics.checkNotNullParameter(hosts, "hosts");
        Intrinsics.checkNotNullParameter(baseHost, "baseHost");
        Intrinsics.checkNotNullParameter(folderPath, "folderPath");
        this.hosts = hosts;
        this.prefixes = prefixes;
        this.baseHost = baseHost;
        this.secure = secure;
        this.session = session;
        this.folderPath = folderPath;
        ConcurrentHashMap.KeySetView newKeySet = ConcurrentHashMap.newKeySet();
        Intrinsics.checkNotNullExpressionValue(newKeySet, "newKeySet(...)");
        this.failedHosts = newKeySet;
    }

    public final void reportHostUse(int i) {
        RouteManager routeManager = this.session;
        if (routeManager != null) {
            String host = hostAt(i);
            HostRole role = routeManager.modelSource;
            boolean secure = this.secure;
            Intrinsics.checkNotNullParameter(role, "role");
            Intrinsics.checkNotNullParameter(host, "host");
            role.promoteHost(((Number) routeManager.clock.invoke()).longValue(), host, secure);
            // A failover is recorded only when a later attempt lands on a host other than
            // hosts[0], and only after onDownloadError has set lastReason. The timestamp is the
            // clock value divided by 1000.
            if (i > 0 && hasMultipleHosts() && !host.equals(this.hosts.get(0))) {
                String reason = this.lastReason;
                if (reason != null) {
                    routeManager.recordFailover(new Transfer("models", (String) this.hosts.get(0), host, reason, this.lastCode, ((Number) routeManager.clock.invoke()).longValue() / 1000, "download"), this.lastRetryable && this.failedHosts.contains(host));
                }
            }
        }
    }

    public final void onDownloadError(int i, DownloadFailedException e) {
        // Every failure goes to reportFailure, but only the first failure on index 0 is
        // classified, since lastReason is only ever set, never cleared.
        reportFailure(i, e);
        if (i == 0 && this.lastReason == null) {
            ErrorCause errorCause = null;
            try {
                errorCause = ErrorDetails.describe(e);
            } catch (Exception e2) {
            }
            this.lastRetryable = !(e.getCause() instanceof RetryableFailure);
            String reason = errorCause != null ? errorCause.reason : null;
            if (reason != null && !retryableReasons.contains(reason)) {
                reason = null;
            }
            // Example: a reason outside retryableReasons with an IOException cause becomes
            // "network"; with no description and any other cause it becomes "http".
            if (reason == null) {
                reason = e.getCause() instanceof IOException ? "network" : "http";
            }
            this.lastReason = reason;
            this.lastCode = errorCause != null ? errorCause.httpStatus : null;
        }
    }

    public final boolean hasMultipleHosts() {
        return this.hosts.size() > 1;
    }

    public final String hostAt(int i) {
        // The index wraps around: with 3 hosts, attempt 4 uses hosts[1]. hosts must be non-empty,
        // or the modulo throws ArithmeticException.
        return (String) this.hosts.get(i % this.hosts.size());
    }

    /**
     * Returns the first and second lines of the trimmed file, each trimmed, using baseHost when
     * the second line is missing or blank. A non-regular or empty file gives null, as does an
     * IOException.
     */
    public final Pair readHostConfig(File file) {
        try {
            if (!file.isFile()) {
                file = null;
            }
            if (file != null) {
                String text = StringsKt.trim(FilesKt.readText(file, Charsets.UTF_8)).toString();
                if (text.length() > 0) {
                    java.util.Iterator lines = StringsKt.lines(text).iterator();
                    List parts;
                    if (!lines.hasNext()) {
                        parts = EmptyList.INSTANCE;
                    } else {
                        Object first = lines.next();
                        if (!lines.hasNext()) {
                            parts = CollectionsKt.listOf(first);
                        } else {
                            ArrayList list = new ArrayList<>();
                            list.add(first);
                            while (lines.hasNext()) {
                                list.add(lines.next());
                            }
                            parts = list;
                        }
                    }
                    // For "alpha\n  beta " the pair is ("alpha", "beta"); lines beyond the second
                    // are ignored.
                    String host = StringsKt.trim((String) parts.get(0)).toString();
                    String second = (String) CollectionsKt.getOrNull(parts, 1);
                    String base;
                    if (second != null) {
                        base = StringsKt.trim(second).toString();
                        if (base.length() <= 0) {
                            base = this.baseHost;
                        }
                    } else {
                        base = this.baseHost;
                    }
                    return new Pair(host, base);
                }
            }
        } catch (Exception e) {
            // reading the file may throw an undeclared IOException
            if (!(e instanceof IOException)) {
                throw e;
            }
        }
        return null;
    }

    public final EventBuilder startDownload(String path, int i) {
        EventBuilder eventBuilder = null;
        String host = hostAt(i);
        RouteManager routeManager = this.session;
        if (routeManager != null) {
            // folderPath is combined with path only when a path is given.
            eventBuilder = routeManager.createRequest(host, path != null ? Helpers.concatPair(this.folderPath, path) : null, new CallbackDispatch(1, this), new FailoverEvent(1, this, host));
        }
        // Without a session no request is built, so every host given a path lands in failedHosts.
        if (eventBuilder == null && path != null) {
            this.failedHosts.add(host);
        }
        return eventBuilder;
    }

    public final void reportFailure(int i, DownloadFailedException e) {
        if (this.session != null) {
            StorageQuota quota = StorageQuota.DEFAULT;
            // A request for host i is made only for retryable failures whose cause is not a
            // RetryableFailure. It is built with a null path, so failedHosts stays unchanged, and
            // its pending events are dispatched.
            if (EventBridge.isRetryable(e, true) && !(e.getCause() instanceof RetryableFailure)) {
                EventBuilder startDownload = startDownload(null, i);
                if (startDownload != null) {
                    startDownload.dispatchPending();
                }
            }
        }
    }

    public final String urlFor(String path, int i) {
        List list = this.prefixes;
        // Example: with two prefixes, attempt 3 uses prefixes[1] followed by path.
        return ((String) list.get(i % list.size())) + path;
    }

    public final void writeHostFile(File file, String text, int i) {
        // With a session the file gets text, a newline and hostAt(i), the two-line layout
        // readHostConfig splits; without one, only text is written.
        FilesKt.writeText(file, this.session != null ? Helpers.concatTriple(text, "\n", hostAt(i)) : text, Charsets.UTF_8);
    }
}
