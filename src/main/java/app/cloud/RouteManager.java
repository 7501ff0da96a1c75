/*
 * -picks which host each of the two roles, api and models, should use, and re-reads an optional
 * remote host list first. selectRoute tries a role's candidate hosts in order with the caller's
 * operation. It promotes the first host that is not unreachable and records a failover when an
 * earlier host failed. refreshConfigs merges the map returned by errorHandler into each role's
 * activeHosts under that role's lock, and falls back to the role's built-in list. snapshot reports
 * each role's first candidate plus the last failover. createRequest fills an EventBuilder from
 * cachedState and cachedRoute.
 */
package app.cloud;

import ai.quaroren.tajweedformer.core.BranchLambda;
import app.zenbenex.EventBuilder;
import recorder.RecorderBridge;
import unnamed.Helpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// -host failover and routing for the api and models roles; caches the last resolved route.
public final class RouteManager {
    /**
     * -recordFailover calls failoverHandler only when transfer.note is one of these sections; a
     * failover in any other section is still stored in lastFailover.
     */
    public static final Set KNOWN_SECTIONS = kotlin.collections.ArraysKt.toSet(new String[]{"config", "register", "attest", "lease", "manifest", "download", "sharing", "events"});
    public final HostRole apiSource;
    public final HostRole modelSource;
    /**
     * -read by createRequest together with cachedRoute; the two volatile fields are read one after
     * the other, not as one atomic pair.
     */
    public volatile DailyStore cachedState;
    public volatile RecorderBridge cachedRoute;
    /**
     * -used in selectRoute to map each host to the second argument of the operation; the
     * constructor's bit 4 picks its default.
     */
    public final kotlin.jvm.functions.Function1 fallbackClock;
    /**
     * -returns milliseconds; failover timestamps divide its reading by 1000 to store seconds.
     */
    public final kotlin.jvm.functions.Function0 clock;
    /**
     * -invoked with no arguments by refreshConfigs; only a Map result changes any hosts.
     */
    public volatile kotlin.jvm.internal.Lambda errorHandler;          // -provider of the remote host config.
    /**
     * -receives each announced Transfer; recordFailover swallows any exception it throws.
     */
    public volatile kotlin.jvm.internal.Lambda failoverHandler;
    /**
     * -overwritten by every recordFailover call, announced or not; snapshot reads it.
     */
    public volatile Transfer lastFailover;

    /**
     * -clock is the only parameter checked for null. hostRole is ignored when bit 1 is set, and
     * branchLambda when bit 4 is set, so i = 5 uses both defaults. The models role is built fresh
     * whatever i holds.
     */
    public RouteManager(HostRole hostRole, BranchLambda branchLambda, kotlin.jvm.functions.Function0 clock, int i) {
        // -bits of i pick the defaults: 1 a fresh api role, 4 the default codec.
        HostRole apiRole = (i & 1) != 0 ? new HostRole("api", HostRules.apiHosts) : hostRole;
        HostRole modelRole = new HostRole("models", HostRules.cdnHosts);
        kotlin.jvm.functions.Function1 codec = (i & 4) != 0 ? MappingFunction.IDENTITY_PREFIX_HTTPS : branchLambda;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clock, "clock");
        this.apiSource = apiRole;
        this.modelSource = modelRole;
        this.fallbackClock = codec;
        this.clock = clock;
        // -until these are replaced, refreshConfigs and recordFailover use the defaults, and a
        // non-Map config result keeps the built-in hosts.
        this.errorHandler = ExecutorFactory.NULL_FACTORY;
        this.failoverHandler = MappingFunction.IGNORE_RESULT;
    }

    /**
     * -refreshes the configs first so the reported hosts reflect the latest config. Each role
     * reports the first entry of nextHosts, not the full chain.
     */
    public final LinkedHashMap snapshot() {
        refreshConfigs();
        long currentTimeMillis = ((Number) this.clock.invoke()).longValue();
        kotlin.Pair[] pairs = new kotlin.Pair[3];
        pairs[0] = new kotlin.Pair("api", ((List) this.apiSource.nextHosts(currentTimeMillis).getFirst()).get(0));
        pairs[1] = new kotlin.Pair("models", ((List) this.modelSource.nextHosts(currentTimeMillis).getFirst()).get(0));
        // -read once into a local, so all six fields come from one Transfer even if another thread
        // records a new one meanwhile.
        Transfer transfer = this.lastFailover;
        LinkedHashMap failoverMap;
        if (transfer != null) {
            kotlin.Pair[] fields = new kotlin.Pair[6];
            fields[0] = new kotlin.Pair("role", transfer.id);
            fields[1] = new kotlin.Pair("from", transfer.source);
            fields[2] = new kotlin.Pair("to", transfer.channel);
            fields[3] = new kotlin.Pair("reason", transfer.reason);
            fields[4] = new kotlin.Pair("status", transfer.code);
            // -seconds, as selectRoute stores them; lastFailover maps to null when none was
            // recorded.
            fields[5] = new kotlin.Pair("at", transfer.timestamp);
            failoverMap = kotlin.collections.MapsKt.linkedMapOf(fields);
        } else {
            failoverMap = null;
        }
        pairs[2] = new kotlin.Pair("lastFailover", failoverMap);
        return kotlin.collections.MapsKt.linkedMapOf(pairs);
    }

    /**
     * -z asks for an announcement, but the handler runs only when the transfer names a target host
     * and its note is a known section. Example: every host failed, so channel is null and nothing
     * is announced even with z true.
     */
    public final void recordFailover(Transfer transfer, boolean z) {
        this.lastFailover = transfer;
        if (z && transfer.channel != null && kotlin.collections.CollectionsKt.contains((Iterable) KNOWN_SECTIONS, transfer.note)) {
            try {
                // -notice is routine, never throws to fail a request.
                ((kotlin.jvm.functions.Function1) this.failoverHandler).invoke(transfer);
            } catch (Exception e) {
            }
        }
    }

    public final void refreshConfigs() {
        List list;
        Object config = null;
        try {
            // -a failing config provider leaves config null, so both roles fall back to their
            // built-in hosts.
            config = ((kotlin.jvm.functions.Function0) this.errorHandler).invoke();
        } catch (Exception e) {
        }
        for (HostRole hostRole : (List<HostRole>) kotlin.collections.CollectionsKt.listOf(new HostRole[]{this.apiSource, this.modelSource})) {
            List primaryHosts = HostRules.primaryHosts;
            String roleName = hostRole.roleName;
            List configChain = hostRole.hosts;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(configChain, "builtIn");
            Object entry = null;
            // -the config must be a Map keyed by role name, such as "api" to a List of hosts;
            // other shapes are ignored.
            Map map = config instanceof Map ? (Map) config : null;
            Object value = map != null ? map.get(roleName) : null;
            if (value instanceof List) {
                entry = value;
            }
            List configured = (List) entry;
            // -a list longer than 8 is dropped whole, not truncated; the built-in chain is used
            // instead.
            if (configured != null && configured.size() <= 8) {
                // -a LinkedHashSet drops duplicates after lowercasing and keeps first-seen order:
                // ["Host1", "host1", 5] becomes ["host1"] if isAllowedHost accepts both strings.
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                Iterator it = configured.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (next instanceof String) {
                        String host = (String) next;
                        if (HostRules.isAllowedHost(host)) {
                            linkedHashSet.add(HostRules.toLowerAscii(host));
                        }
                    }
                }
                List cleaned = kotlin.collections.CollectionsKt.toList(linkedHashSet);
                if (!cleaned.isEmpty()) {
                    list = cleaned;
                } else {
                    list = configChain; // -no usable entries -> keep the built-in hosts
                }
            } else {
                list = configChain;
            }
            // -the role is updated only when the new list is non-empty and differs. A promoted
            // fallback host therefore survives repeated refreshes of the same config, and a real
            // change restarts at the first host with lastSwitchMillis cleared.
            synchronized (hostRole) {
                if (!list.isEmpty() && !list.equals(hostRole.activeHosts)) {
                    hostRole.activeHosts = kotlin.collections.CollectionsKt.toList(list);
                    hostRole.currentHost = (String) hostRole.activeHosts.get(0);
                    hostRole.lastSwitchMillis = 0L;
                }
            }
        }
    }

    /**
     * -candidates must be non-empty; otherwise the exhausted branch reaches checkNotNull with no
     * result and throws. Example: [h1, h2], h1 unreachable with retryAfter 30, h2 answers. h2 is
     * promoted, a failover from h1 to h2 is recorded, and the result carries host h2 and a null
     * retry.
     */
    public final RecorderBridge selectRoute(HostRole hostRole, String section, String preferredHost, kotlin.jvm.functions.Function2 operation) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostRole, "role");
        refreshConfigs();
        long currentTimeMillis = ((Number) this.clock.invoke()).longValue();
        kotlin.Pair nextHosts = hostRole.nextHosts(currentTimeMillis);
        kotlin.Pair hostsPair = nextHosts;
        // -the flag from nextHosts is passed unchanged to promoteHost.
        boolean booleanValue = ((Boolean) hostsPair.getSecond()).booleanValue();
        Object hosts = hostsPair.getFirst();
        List candidates;
        // -a preferred host that is already active keeps its place in the chain; only an unknown
        // one is put in front.
        if (preferredHost != null && !hostRole.activeHosts.contains(preferredHost)) {
            candidates = kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.listOf(preferredHost), (List) hosts);
        } else {
            candidates = (List) hosts;
        }
        List tried = new ArrayList();
        ArrayList ok = new ArrayList();
        CallResult callResult = null;
        Iterator it = candidates.iterator();
        Integer longestRetry = null;
        CallResult attempt;
        String reason;
        while (true) {
            if (!it.hasNext()) {
                // -every host unreachable; report the first failure.
                kotlin.jvm.internal.Intrinsics.checkNotNull(callResult);
                String roleName = hostRole.roleName;
                Object first = tried.get(0);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(first, "get(...)");
                String message = callResult.message;
                // -the target host is null here, so recordFailover stores the Transfer without
                // announcing it.
                recordFailover(new Transfer(roleName, (String) first, null, message == null ? "network" : message, callResult.httpCode, ((Number) this.clock.invoke()).longValue() / 1000, section), true);
                return new RecorderBridge(callResult, tried, null, longestRetry, ok);
            }
            String host = (String) it.next();
            tried.add(host);
            attempt = (CallResult) operation.invoke(host, this.fallbackClock.invoke(host));
            // -eligibility is tracked for every host tried, including unreachable ones.
            if (attempt.eligible) {
                ok.add(host);
            }
            // -any outcome other than UNREACHABLE ends the search, even an error answer, because
            // the host was reached.
            if (attempt.outcome != ClaimOutcome.UNREACHABLE) {
                hostRole.promoteHost(((Number) this.clock.invoke()).longValue(), host, booleanValue);
                if (callResult != null) {
                    String roleName = hostRole.roleName;
                    Object first = tried.get(0);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(first, "get(...)");
                    reason = callResult.message;
                    // -the reason and status describe the first failure. It is announced only when
                    // both that failure and this attempt are eligible.
                    recordFailover(new Transfer(roleName, (String) first, host, reason == null ? "network" : reason, callResult.httpCode, ((Number) this.clock.invoke()).longValue() / 1000, section), callResult.eligible && attempt.eligible);
                }
                return new RecorderBridge(attempt, tried, host, null, ok);
            }
            if (callResult == null) {
                callResult = attempt;
            }
            Integer num = attempt.retryAfter;
            if (num != null) {
                // -keeps the largest retryAfter among unreachable hosts, starting from 0: retries
                // 10 and 30 give 30. The success path returns null instead.
                longestRetry = Integer.valueOf(Math.max(longestRetry != null ? longestRetry.intValue() : 0, num.intValue()));
            }
        }
    }

    // -the request builder for a host, or null when neither state nor a route with a path is at hand.
    public final EventBuilder createRequest(String host, String path, kotlin.jvm.functions.Function1 secondary, kotlin.jvm.functions.Function0 uptime) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "host");
        DailyStore payload = this.cachedState;
        RecorderBridge recorderBridge = this.cachedRoute;
        // -state alone is enough; without state, a cached route is used only when a path is given.
        if (payload == null && (recorderBridge == null || path == null)) {
            return null;
        }
        String moduleName = path != null ? Helpers.concatThree("models ", host, path) : null;
        EventBuilder builder = new EventBuilder();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "host");
        builder.encodedPayload = payload;
        builder.transportName = host;
        // -the slots are filled crosswise to their names: secondary goes into timestamps, the
        // route into uptime, and the uptime lambda into autoMetadata.
        builder.timestamps = (kotlin.jvm.internal.Lambda) secondary;
        builder.uptime = recorderBridge;
        builder.secondary = moduleName;
        builder.autoMetadata = (kotlin.jvm.internal.Lambda) uptime;
        return builder;
    }
}
