/*
 * A single class that fills one of several unrelated roles, chosen by which constructor or factory
 * set its five Object fields, and each method casts those fields to the types its role needs. As
 * an HTTP API client, the request helpers build JSON bodies and headers, replay a stored hold for
 * known endpoint prefixes, and otherwise send through a route selector and tag the response or
 * error. It also checks dependency lookups against declared key sets before delegating, and serves
 * sorted event times and the cues built for a given time. As a Flutter method-call handler it
 * drives the audio service, it copies files into a cache directory and opens the share chooser,
 * and it restores a comma-separated queue from SharedPreferences.
 */
package ai.quaroren.tajweedformer.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import app.zenbenex.EventBuilder;

import com.ryanheise.audioservice.AudioService;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.cloud.ApiKey;
import app.cloud.Hold;
import app.cloud.KeyAuth;
import app.cloud.ReportCodec;
import app.cloud.FetchHandler;
import app.cloud.TaskDispatcher;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Calling a method on an instance built for another role fails with a ClassCastException, because
 * every method casts the same untyped fields.
 */
public final class MediaShareApiHandler implements MethodChannel.MethodCallHandler, n6.b_2, w8.b_2, t3.d_2 {
    /**
     * Depending on the role, inner holds a regions map, a restored deque, a declared key set, a
     * provider, a task dispatcher, a lazy FileProvider authority, a main-thread Handler or a
     * detail string.
     */
    public Object inner;
    public Object callInfo;
    public Object applicationContext;
    public Object activity;
    public Object cache;

    /**
     * Builds the cue-source role: root goes in applicationContext, regions in inner, images in
     * callInfo, a read-only view of styles in cache, and the event times in activity.
     */
    public MediaShareApiHandler(z3.c_2 root, HashMap styles, HashMap regions, HashMap images) {
        this.applicationContext = root;
        inner = regions;
        this.callInfo = images;
        cache = Collections.unmodifiableMap(styles);
        // A TreeSet keeps the times ascending with duplicates dropped, which the index lookup in g
        // relies on.
        TreeSet eventTimes = new TreeSet<>();
        int index = 0;
        root.d(eventTimes, false);
        // The array is sized after root.d has received the set, so it fits the set's final
        // contents; for example, times 5, 2 and 5 end up as the array [2, 5].
        long[] times = new long[eventTimes.size()];
        Iterator iterator = eventTimes.iterator();
        while (iterator.hasNext()) {
            times[index] = (Long) iterator.next();
            index++;
        }
        activity = times;
    }

    // Each set bit of defaults makes the matching optional argument take its default value.
    public static app.cloud.HttpResponse sendRequest(MediaShareApiHandler handler, String method, String path, app.cloud.UploadAuth auth, LinkedHashMap body, Map headers, kotlin.jvm.functions.Function1 onResponse, int defaults) {
        // Worked flags from the callers: 112 (0x70) sends the body, uses no extra headers, throws
        // on failure and takes the pool from the endpoint stage; 120 also drops the body; 56 drops
        // the body but keeps the "lease" pool; 240 and 208 also swap in CHECK_RESPONSE, and 208
        // does not throw.
        try {
            LinkedHashMap payload;
            if ((defaults & 8) != 0) {
                payload = null;
            } else {
                payload = body;
            }
            Map extraHeaders = (defaults & 0x10) != 0 ? kotlin.collections.MapsKt.emptyMap() : headers;
            // Only bit 0x20 turns on throwing, so a caller that leaves it clear must check
            // isSuccess on the returned response itself.
            boolean throwOnError = (defaults & 0x20) != 0;
            String pool = (defaults & 0x40) != 0 ? app.cloud.ErrorClassifier.endpointStage(path) : "lease";
            kotlin.jvm.functions.Function1 callback = (defaults & 0x80) != 0 ? app.cloud.MappingFunction.CHECK_RESPONSE : onResponse;
            LinkedHashMap requestHeaders = new LinkedHashMap<>();
            // Auth headers go in first and extra headers second, so an extra header with the same
            // key replaces the auth value in the LinkedHashMap.
            if (auth != null) {
                auth.addAuthHeaders(requestHeaders);
            }
            requestHeaders.putAll(extraHeaders);
            byte[] bytes;
            if (payload != null) {
                bytes = util.Helpers.toJson(payload).getBytes(kotlin.text.Charsets.UTF_8);
            } else {
                bytes = null;
            }
            // content-type is added last and only when there is a body, so a body-less GET sends
            // none, and a JSON body always overrides any content-type from the extra headers.
            if (bytes != null) {
                requestHeaders.put("content-type", "application/json");
            }
            // The flag value 16 sets neither 0x20 nor 0x40, the only bits executeRequest reads, so
            // the pool and callback chosen here reach it unchanged.
            app.cloud.HttpResponse response = executeRequest(handler, method, path, requestHeaders, bytes, pool, callback, 16);
            if (throwOnError && !response.isSuccess()) {
                throw new app.cloud.ApiException(response.toApiException(), method + " " + path + ": " + response.toApiException(), path, 4);
            }
            return response;
        } catch (Throwable thrown) {
            // Every throwable, checked ones included, leaves the method unchanged through rethrow,
            // which needs no throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * The queue is restored from the preference key "topic_operation_queue" with "," as the
     * separator, and the executor is stored in callInfo.
     */
    public static MediaShareApiHandler createQueue(SharedPreferences preferences, ScheduledThreadPoolExecutor executor) {
        MediaShareApiHandler queue = new MediaShareApiHandler();
        queue.inner = new ArrayDeque<>();
        queue.cache = preferences;
        queue.applicationContext = "topic_operation_queue";
        queue.activity = ",";
        queue.callInfo = executor;
        // The deque is cleared and refilled while its own lock is held, so code that also locks on
        // it never sees a partly loaded queue.
        synchronized ((ArrayDeque) queue.inner) {
            ((ArrayDeque) queue.inner).clear();
            String stored = ((SharedPreferences) queue.cache).getString((String) queue.applicationContext, "");
            // A stored value with no comma yields an empty queue, so a lone item is only restored
            // when a separator follows it: "a" gives nothing, while "a," gives [a].
            if (TextUtils.isEmpty(stored) || !stored.contains((String) queue.activity)) {
                return queue;
            }
            // The limit -1 keeps trailing empty strings, which the loop below skips; for example,
            // "a,b," splits into a, b and "" and restores a and b.
            String[] items = stored.split((String) queue.activity, -1);
            if (items.length == 0) {
                Log.e("FirebaseMessaging",
                        "Corrupted queue. Please check the queue contents and item separator provided");
            }
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    ((ArrayDeque) queue.inner).add(item);
                }
            }
        }
        return queue;
    }

    public static String topLevelSegment(String type) {
        if (type == null || !kotlin.text.StringsKt.contains(type, "/", false)) {
            return "*";
        }
        String substring = type.substring(0, kotlin.text.StringsKt.indexOf(type, "/", 0, false));
        return substring;
    }

    /**
     * Runs one API call: it resets the per-thread flag, maps the path to a hold bucket, and
     * returns a held reply when one is active. Otherwise it sends the request through the
     * RouteManager, then tags the response or throws an ApiException.
     */
    public static app.cloud.HttpResponse executeRequest(MediaShareApiHandler handler, String method, String path, LinkedHashMap headers, byte[] body, String pool, kotlin.jvm.functions.Function1 onResponse, int defaults) {
        try {
            // Unlike sendRequest, which reads 0x40 for the pool and 0x80 for the callback, this
            // method reads bit 0x20 for the pool and 0x40 for the callback.
            String routePool = (defaults & 0x20) != 0 ? app.cloud.ErrorClassifier.endpointStage(path) : pool;
            kotlin.jvm.functions.Function1 callback = (defaults & 0x40) != 0 ? app.cloud.MappingFunction.CHECK_RESPONSE : onResponse;
            ((ThreadLocal) handler.callInfo).set(Boolean.FALSE);
            // The query string is dropped before matching, so "/v1/config?x=1" falls in the config
            // bucket; a path without '?' is used whole.
            String bare = kotlin.text.StringsKt.substringBefore(path, '?', path);
            String bucket;
            // The order matters: the attest/challenge and attest/assert prefixes are tested before
            // the plain "/v1/attest" prefix, which would otherwise claim them. Uploads and
            // contributions share the sharing bucket.
            if (kotlin.text.StringsKt.startsWith(bare, "/v1/config", false)) {
                bucket = "config";
            } else if (kotlin.text.StringsKt.startsWith(bare, "/v1/register", false)) {
                bucket = "register";
            } else if (kotlin.text.StringsKt.startsWith(bare, "/v1/attest/challenge", false)) {
                bucket = "attest_challenge";
            } else if (kotlin.text.StringsKt.startsWith(bare, "/v1/attest/assert", false)) {
                bucket = "attest_assert";
            } else if (kotlin.text.StringsKt.startsWith(bare, "/v1/attest", false)) {
                bucket = "attest";
            } else if (kotlin.text.StringsKt.startsWith(bare, "/v1/model-key", false)) {
                bucket = "model_key";
            } else if (kotlin.text.StringsKt.startsWith(bare, "/v1/events", false)) {
                bucket = "events";
            } else if (kotlin.text.StringsKt.startsWith(bare, "/v1/issues", false)) {
                bucket = "issues";
            } else if (kotlin.text.StringsKt.startsWith(bare, "/v1/uploads", false) || kotlin.text.StringsKt.startsWith(bare, "/v1/contributions", false)) {
                bucket = "sharing";
            } else {
                // Paths outside these prefixes get no bucket, so they are never answered from a
                // hold and are never passed to recordRetryAfter.
                bucket = null;
            }
            if (bucket != null) {
                Hold hold = ((recorder.RecorderBridge) handler.activity).getActiveHold(bucket);
                if (hold != null) {
                    // Replay the held answer locally, with the remaining wait in whole seconds.
                    long retryAfter = Math.max(1L,
                            (hold.untilMs - ((Number) ((kotlin.jvm.functions.Function0) ((recorder.RecorderBridge) handler.activity).webView).invoke()).longValue() + 999) / 1000);
                    int status = hold.status;
                    Map heldHeaders = hold.headers;
                    // The remaining wait is rounded up: 1500 ms left gives (1500 + 999) / 1000 =
                    // 2, 200 ms gives 1, and a hold already past its end still gives 1 because of
                    // the max.
                    String retryAfterValue = String.valueOf(retryAfter);
                    // MapsKt.plus returns a new map in which this retry-after replaces any
                    // retry-after already in the held headers, leaving the hold's own map
                    // untouched.
                    Map responseHeaders = kotlin.collections.MapsKt.plus(heldHeaders, new kotlin.Pair("retry-after", retryAfterValue));
                    byte[] heldBody = hold.body;
                    app.cloud.HttpResponse held = new app.cloud.HttpResponse(status, responseHeaders, heldBody);
                    held.errorText = "api";
                    // A held reply is never retryable, and no route is selected for it.
                    held.retryable = false;
                    return held;
                }
            }
            app.cloud.RouteManager routes = (app.cloud.RouteManager) handler.applicationContext;
            // The FetchHandler carries the whole request, and the route selector returns an
            // outcome whose received list, container, token and result are read below.
            recorder.RecorderBridge outcome = routes.selectRoute(routes.apiSource, routePool, null, new FetchHandler(handler, method, path, headers, body, callback));
            ((ThreadLocal) handler.callInfo).set(((ArrayList) outcome.received).size() > 1);
            app.cloud.CallResult callResult = (app.cloud.CallResult) outcome.webView;
            app.cloud.HttpResponse httpResponse = (app.cloud.HttpResponse) callResult.value;
            if (httpResponse != null) {
                httpResponse.errorText = "api";
                httpResponse.retryable = ((ArrayList) outcome.received).size() > 1;
                // retryAfterSeconds is copied only when outcome.container (the host that answered) is null. Otherwise the
                // response keeps whatever value it already had.
                if (((String) outcome.container) == null) {
                    httpResponse.retryAfterSeconds = (Integer) outcome.token;
                }
                // recordRetryAfter runs only for bucketed paths, and any exception it throws is
                // swallowed, so updating the hold can never turn a received response into a
                // failure.
                if (bucket != null) {
                    try {
                        ((recorder.RecorderBridge) handler.activity).recordRetryAfter(httpResponse, bucket);
                    } catch (Exception ignored) {
                    }
                }
                return httpResponse;
            }
            // With no response, the error is either unwrapped or wrapped: a WrappedException
            // throws its cause, or itself when the cause is null.
            Throwable error = callResult.error;
            if (error instanceof app.cloud.WrappedException) {
                Throwable cause = ((app.cloud.WrappedException) error).cause;
                throw cause != null ? cause : error;
            }
            // Any other error becomes an ApiException named after the method and path, carrying
            // the same retryable test and the token as its retry-after.
            String message = method + " " + path + ": " + error.getMessage();
            app.cloud.ApiException apiException = new app.cloud.ApiException(null, message, error, path);
            apiException.reason = "api";
            apiException.retryableFlag = ((ArrayList) outcome.received).size() > 1;
            apiException.retryAfter = (Integer) outcome.token;
            throw apiException;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Allows a lookup by class only when the key built from the class is in the set held in
     * applicationContext; an undeclared class throws bb.d_2 with the class in the message, and the
     * object comes from the delegate in callInfo.
     */
    @Override
    public Object a(Class type) {
        if (!((Set) applicationContext).contains(w8.o_2.a(type))) {
            String message = "Attempting to request an undeclared dependency " + type + ".";
            throw new bb.d_2(message);
        }
        Object instance = ((w8.b_2) callInfo).a(type);
        // Any type other than e9.a_2 gets the delegate's object back unchanged.
        if (!type.equals(e9.a_2.class)) {
            return instance;
        }
        e9.a_2 publisher = (e9.a_2) instance;
        return new w8.p_2();
    }

    /**
     * Provider-of-set lookups are checked against the set in inner before going to the delegate.
     */
    @Override
    public h9.a_2 b(w8.o_2 key) {
        if (!((Set) inner).contains(key)) {
            throw new bb.d_2("Attempting to request an undeclared dependency Provider<Set<" + key + ">>.");
        }
        return ((w8.b_2) callInfo).b(key);
    }

    /**
     * Set lookups are checked against the set held in cache.
     */
    @Override
    public Set c(w8.o_2 key) {
        if (!((Set) cache).contains(key)) {
            throw new bb.d_2("Attempting to request an undeclared dependency Set<" + key + ">.");
        }
        return ((w8.b_2) callInfo).c(key);
    }

    /**
     * Direct lookups by key use the same applicationContext set as lookups by class in a.
     */
    @Override
    public Object d(w8.o_2 key) {
        if (!((Set) applicationContext).contains(key)) {
            throw new bb.d_2("Attempting to request an undeclared dependency " + key + ".");
        }
        return ((w8.b_2) callInfo).d(key);
    }

    /**
     * Provider lookups are checked against the set held in activity.
     */
    @Override
    public h9.a_2 e(w8.o_2 key) {
        if (!((Set) activity).contains(key)) {
            throw new bb.d_2("Attempting to request an undeclared dependency Provider<" + key + ">.");
        }
        return ((w8.b_2) callInfo).e(key);
    }

    /**
     * A class-based provider request goes through e, so the activity set decides it, not the
     * applicationContext set.
     */
    @Override
    public h9.a_2 f(Class type) {
        return e(w8.o_2.a(type));
    }

    /**
     * Returns the index that y1.s.b finds for timeUs in the sorted times, or -1 when that index is
     * at or past the end of the array.
     */
    @Override
    public int g(long timeUs) {
        long[] times = (long[]) activity;
        int index = y1.s.b(times, timeUs, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    /**
     * Each call reads the five stored providers afresh and builds a new q6.a_2 from their current
     * values; only cache is cast to nc.h_2 rather than qc.a_2.
     */
    @Override
    public Object get() {
        Executor executor = (Executor) ((qc.a_2) applicationContext).get();
        m6.e_2 registry = (m6.e_2) ((qc.a_2) activity).get();
        nc.h_2 scheduler = (nc.h_2) ((nc.h_2) cache).get();
        s6.d_2 store = (s6.d_2) ((qc.a_2) inner).get();
        t6.c_2 guard = (t6.c_2) ((qc.a_2) callInfo).get();
        return new q6.a_2(executor, registry, scheduler, store, guard);
    }

    /**
     * Posts platform and bundle_id to /v1/attest with key auth; flags 112 make it throw on failure
     * and take the pool from the endpoint stage, and the token is then parsed from the reply.
     */
    public app.cloud.TokenInfo submitAttestationToken(ApiKey key, app.cloud.AppIdentity app) throws app.cloud.ApiException {
        KeyAuth auth = new KeyAuth(key);
        kotlin.Pair[] fields = new kotlin.Pair[2];
        String platform = app.platform;
        fields[0] = new kotlin.Pair("platform", platform);
        String bundleId = app.bundleId;
        fields[1] = new kotlin.Pair("bundle_id", bundleId);
        return ReportCodec.parseTokenResponse(sendRequest(this, "POST", "/v1/attest", auth, kotlin.collections.MapsKt.linkedMapOf(fields), null, new CallbackDispatch(10, "token"), 112));
    }

    /**
     * Also posts to /v1/attest, so it shares the attest hold bucket; the four fields are inserted
     * into a LinkedHashMap in a fixed order.
     */
    public app.cloud.TokenInfo submitAttestationAssertion(ApiKey key, app.cloud.AppIdentity app, String challenge, String integrityToken) throws app.cloud.ApiException {
        KeyAuth auth = new KeyAuth(key);
        kotlin.Pair[] fields = new kotlin.Pair[4];
        String platform = app.platform;
        fields[0] = new kotlin.Pair("platform", platform);
        String bundleId = app.bundleId;
        fields[1] = new kotlin.Pair("bundle_id", bundleId);
        fields[2] = new kotlin.Pair("challenge", challenge);
        fields[3] = new kotlin.Pair("integrity_token", integrityToken);
        return ReportCodec.parseTokenResponse(sendRequest(this, "POST", "/v1/attest", auth, kotlin.collections.MapsKt.linkedMapOf(fields), null, new CallbackDispatch(10, "token"), 112));
    }

    /**
     * Flags 120 send no body and throw on a failed status, so reaching the checks below means the
     * call succeeded.
     */
    public String fetchChallenge(ApiKey key) throws app.cloud.ApiException {
        Map answer = sendRequest(this, "GET", "/v1/attest/challenge", new app.cloud.KeyAuth(key), null, null, new CallbackDispatch(10, "challenge"), 120).parseJsonBody();
        Object value;
        if (answer != null) {
            value = answer.get("challenge");
        } else {
            value = null;
        }
        String challenge;
        if (value instanceof String) {
            challenge = (String) value;
        } else {
            challenge = null;
        }
        // A missing body, a missing key or a non-string value such as {"challenge": 5} all throw
        // no_challenge, with 200 as the status in the ApiError.
        if (challenge == null) {
            throw new app.cloud.ApiException(new app.cloud.ApiError(200, "no_challenge", null, null, null), "no challenge in the answer", null, 12);
        }
        return challenge;
    }

    /**
     * Reads the event time at index directly; any index outside 0 to u() minus 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public long l(int index) {
        return ((long[]) activity)[index];
    }

    /**
     * Uses token auth and flags 56, which leave bit 0x40 clear, so this call uses the "lease" pool
     * rather than the endpoint-stage pool that fetchChallenge uses.
     */
    public String fetchChallengeForToken(String token) throws app.cloud.ApiException {
        Map answer = sendRequest(this, "GET", "/v1/attest/challenge", new app.cloud.TokenAuth(token), null, null, new CallbackDispatch(10, "challenge"), 56)
                .parseJsonBody();
        Object value;
        if (answer != null) {
            value = answer.get("challenge");
        } else {
            value = null;
        }
        String challenge;
        if (value instanceof String) {
            challenge = (String) value;
        } else {
            challenge = null;
        }
        if (challenge == null) {
            throw new app.cloud.ApiException(new app.cloud.ApiError(200, "no_challenge", null, null, null), "no challenge in the answer", null, 12);
        }
        return challenge;
    }

    /**
     * Sends no auth at all; flags 240 swap in CHECK_RESPONSE and throw on failure, and the
     * "/v1/contributions" prefix puts the call in the sharing hold bucket.
     */
    public String requestContributionNonce(String appId, String contributor) throws app.cloud.ApiException {
        Map answer = sendRequest(this, "POST", "/v1/contributions/challenge", null,
                kotlin.collections.MapsKt.linkedMapOf(new kotlin.Pair("app", appId), new kotlin.Pair("contributor", contributor)), null, null, 240).parseJsonBody();
        Object value;
        if (answer != null) {
            value = answer.get("nonce");
        } else {
            value = null;
        }
        String nonce;
        if (value instanceof String) {
            nonce = (String) value;
        } else {
            nonce = null;
        }
        // A missing or non-string nonce is reported as an ApiError with code no_nonce and status
        // 200.
        if (nonce == null) {
            throw new app.cloud.ApiException(new app.cloud.ApiError(200, "no_nonce", null, null, null), "no nonce in the answer", null, 12);
        }
        return nonce;
    }

    /**
     * Dispatches the audio service channel's calls by method name; a name that matches no case
     * leaves the switch without calling result.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            Map arguments = (Map) call.arguments;
            switch (call.method) {
                case "setMediaItem":
                    // Each call starts a fresh single-thread executor, shut down once its task is
                    // queued. The result object is handed to the task, which is responsible for
                    // answering it.
                    ExecutorService itemExecutor = Executors.newSingleThreadExecutor();
                    itemExecutor.execute(new ib.f_2(this, arguments, result, 0));
                    itemExecutor.shutdown();
                    break;
                case "androidForceEnableMediaButtons":
                    {
                        // The silent static AudioTrack is built on the first call only and kept in
                        // cache; later calls reuse it, and each call reloads and replays its data.
                        if ((AudioTrack) cache == null) {
                            byte[] silence = new byte[2048];
                            AudioTrack track = new AudioTrack(3, 44100, 2, 3, 2048, 0);
                            cache = track;
                            track.write(silence, 0, 2048);
                        }
                        ((AudioTrack) cache).reloadStaticData();
                        ((AudioTrack) cache).play();
                        result.success(null);
                        return;
                    }
                case "setAndroidPlaybackInfo":
                    {
                        // playbackType is unboxed into an int, so a missing value throws a
                        // NullPointerException, which the catch below reports; the other three
                        // fields may be null.
                        Map playbackInfo = (Map) arguments.get("playbackInfo");
                        int playbackType = (Integer) playbackInfo.get("playbackType");
                        Integer volumeControlType = (Integer) playbackInfo.get("volumeControlType");
                        Integer maxVolume = (Integer) playbackInfo.get("maxVolume");
                        Integer volume = (Integer) playbackInfo.get("volume");
                        AudioService.P.l(playbackType, volumeControlType, maxVolume, volume);
                        result.success(null);
                        return;
                    }
                // Reports success even when no AudioService instance exists; otherwise it cancels
                // notification 1124 and stops the service.
                case "stopService":
                    {
                        AudioService service = AudioService.P;
                        if (service != null) {
                            if (service.B.F()) {
                                service.B.N(false);
                            }
                            ((NotificationManager) service.getSystemService("notification")).cancel(1124);
                            service.stopSelf();
                        }
                        result.success(null);
                        return;
                    }
                // Same pattern as setMediaItem, with ib.f_2 built with variant 1 instead of 0.
                case "setQueue":
                    ExecutorService queueExecutor = Executors.newSingleThreadExecutor();
                    queueExecutor.execute(new ib.f_2(this, arguments, result, 1));
                    queueExecutor.shutdown();
                    return;
                case "setState":
                    {
                        Map state = (Map) arguments.get("state");
                        int processingState = e1.i_2.c(6)[((Integer) state.get("processingState")).intValue()];
                        boolean playing = (Boolean) state.get("playing");
                        List controls = (List) state.get("controls");
                        List compactActionIndices = (List) state.get("androidCompactActionIndices");
                        List systemActions = (List) state.get("systemActions");
                        long updatePosition = ib.k.j(state.get("updatePosition"));
                        long bufferedPosition = ib.k.j(state.get("bufferedPosition"));
                        float speed = (float) ((Double) state.get("speed")).doubleValue();
                        // A missing updateTime defaults to the current wall-clock time in
                        // milliseconds.
                        long updateTime = state.get("updateTime") == null ? System.currentTimeMillis()
                                : ib.k.j(state.get("updateTime")).longValue();
                        Integer errorCode = (Integer) state.get("errorCode");
                        String errorMessage = (String) state.get("errorMessage");
                        int repeatMode = (Integer) state.get("repeatMode");
                        int shuffleMode = (Integer) state.get("shuffleMode");
                        Long queueIndex = ib.k.j(state.get("queueIndex"));
                        boolean captioningEnabled = (Boolean) state.get("captioningEnabled");
                        long relativeUpdateTime = updateTime - ib.k.B;
                        ArrayList mediaControls = new ArrayList<>();
                        Iterator iterator = controls.iterator();
                        long actionBits = 0L;
                        while (iterator.hasNext()) {
                            Map control = (Map) iterator.next();
                            String icon = (String) control.get("androidIcon");
                            String label = (String) control.get("label");
                            // Each action becomes one bit in actionBits; for example, controls
                            // with actions 0 and 2 plus systemActions [4] give 1 | 4 | 16 = 21.
                            long action = 1 << ((Integer) control.get("action")).intValue();
                            actionBits |= action;
                            Map customActionMap = (Map) control.get("customAction");
                            ib.l_2 customAction;
                            if (customActionMap != null) {
                                String name = (String) customActionMap.get("name");
                                Map extras = (Map) customActionMap.get("extras");
                                customAction = new ib.l_2(name, extras);
                            } else {
                                customAction = null;
                            }
                            mediaControls.add(new ib.m_2(icon, label, action, customAction));
                        }
                        for (Integer systemAction : (List<Integer>) systemActions) {
                            actionBits |= (long) (1 << systemAction.intValue());
                        }
                        int[] compactIndices;
                        if (compactActionIndices != null) {
                            // At most the first three compact indices are kept, so five indices
                            // become an int array of three, and a null list stays null.
                            int count = Math.min(3, compactActionIndices.size());
                            compactIndices = new int[count];
                            for (int position = 0; position < count; position++) {
                                compactIndices[position] = (Integer) compactActionIndices.get(position);
                            }
                        } else {
                            compactIndices = null;
                        }
                        AudioService.P.m(mediaControls, actionBits, compactIndices, processingState, playing, updatePosition, bufferedPosition, speed, relativeUpdateTime, errorCode, errorMessage,
                                repeatMode, shuffleMode, captioningEnabled, queueIndex);
                        result.success(null);
                        return;
                    }
                case "notifyChildrenChanged":
                    {
                        String parentMediaId = (String) arguments.get("parentMediaId");
                        Map options = (Map) arguments.get("options");
                        AudioService.P.a(parentMediaId, ib.k.l(options));
                        result.success(null);
                        return;
                    }
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            result.error(message, null, null);
            return;
        }
    }

    /**
     * Prefers the activity's cache directory and falls back to the application context while no
     * activity is attached.
     */
    public File getShareCacheDir() {
        Context context = (Activity) this.activity;
        if (context == null) {
            context = (Context) this.applicationContext;
        }
        return new File(context.getCacheDir(), "share_plus");
    }

    /**
     * Builds the cues for timeUs: image cues first, decoded from base64 in the images map and
     * placed from their region, then text cues in key order from the TreeMap, cleaned of extra
     * whitespace.
     */
    @Override
    public List r(long timeUs) {
        z3.c_2 root = (z3.c_2) this.applicationContext;
        Map styles = (Map) this.cache;
        HashMap regions = (HashMap) this.inner;
        HashMap images = (HashMap) this.callInfo;
        ArrayList imageCues = new ArrayList();
        root.g(timeUs, root.h, imageCues);
        TreeMap textCues = new TreeMap();
        root.i(timeUs, false, root.h, textCues);
        root.h(timeUs, styles, regions, root.h, textCues);
        ArrayList cues = new ArrayList();
        for (Object item : imageCues) {
            Pair pair = (Pair) item;
            String encoded = (String) images.get(pair.second);
            // An image whose id has no entry in images is skipped, so it produces no cue.
            if (encoded != null) {
                byte[] decoded = Base64.decode(encoded, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                z3.f_2 region = (z3.f_2) regions.get(pair.first);
                cues.add(new x1.b_2(null, null, null, bitmap, region.c, 0, region.e, region.b, 0, Integer.MIN_VALUE, -3.4028235E38f, region.f, region.g, false, -16777216, region.j, 0.0f));
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) textCues.entrySet()) {
            z3.f_2 region = (z3.f_2) regions.get(entry.getKey());
            x1.a_2 builder = (x1.a_2) entry.getValue();
            SpannableStringBuilder text = (SpannableStringBuilder) builder.a;
            // The text covered by each z3.a_2 span is removed together with the span's range.
            for (z3.a_2 deleteSpan : text.getSpans(0, text.length(), z3.a_2.class)) {
                int spanStart = text.getSpanStart(deleteSpan);
                text.replace(spanStart, text.getSpanEnd(deleteSpan), "");
            }
            // Collapse runs of spaces and trim spaces and line breaks at the edges.
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == ' ') {
                    // Example: "a   b" has a space at index 1, the run ends at 4, so two extra
                    // spaces are found and delete(1, 3) leaves "a b".
                    int runStart = i + 1;
                    int runEnd = runStart;
                    while (runEnd < text.length() && text.charAt(runEnd) == ' ') {
                        runEnd++;
                    }
                    int extraSpaces = runEnd - runStart;
                    if (extraSpaces > 0) {
                        text.delete(i, extraSpaces + i);
                    }
                }
            }
            // Runs are already collapsed at this point, so at most one leading space remains and a
            // single delete removes it.
            if (text.length() > 0 && text.charAt(0) == ' ') {
                text.delete(0, 1);
            }
            // Removes a space directly after a newline; together with the next steps this trims
            // each line's edges.
            for (int i = 0; i < text.length() - 1; i++) {
                if (text.charAt(i) == '\n' && text.charAt(i + 1) == ' ') {
                    int next = i + 1;
                    text.delete(next, i + 2);
                }
            }
            if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
                text.delete(text.length() - 1, text.length());
            }
            // Removes a space directly before a newline; only one trailing newline is removed
            // afterwards.
            for (int i = 0; i < text.length() - 1; i++) {
                if (text.charAt(i) == ' ' && text.charAt(i + 1) == '\n') {
                    text.delete(i, i + 1);
                }
            }
            if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                text.delete(text.length() - 1, text.length());
            }
            // The region's position, anchor and size settings are copied onto the builder before
            // the cue is built.
            float line = region.c;
            int lineType = region.d;
            builder.e = line;
            builder.f = lineType;
            builder.g = region.e;
            builder.h = region.b;
            builder.l = region.f;
            builder.k = region.i;
            builder.j = region.h;
            builder.p = region.j;
            cues.add(builder.a());
        }
        return cues;
    }

    /**
     * When ib.k.D is true the call goes straight to the channel in activity; otherwise it is kept
     * in the callInfo list as an ib.j_2 for later.
     */
    public void invokeOrQueue(String method, HashMap arguments, MethodChannel.Result result) {
        if (ib.k.D) {
            ((MethodChannel) activity).invokeMethod(method, arguments, result);
            return;
        }
        ((LinkedList) callInfo).add(new ib.j_2(method, arguments, result));
    }

    /**
     * Flags 208 do not throw, so callers must check the status themselves; the path falls in the
     * issues hold bucket.
     */
    public app.cloud.HttpResponse createIssue(String token, LinkedHashMap body) {
        return sendRequest(this, "POST", "/v1/issues", new app.cloud.TokenAuth(token), body, null, null, 208);
    }

    /**
     * Number of distinct event times gathered by the constructor.
     */
    @Override
    public int u() {
        return ((long[]) activity).length;
    }

    /**
     * Flags 80 take the pool from the endpoint stage, keep the given body and do not throw; the
     * lease handler is wrapped as callback variant 11.
     */
    public app.cloud.HttpResponse requestModelKey(String token, LinkedHashMap body, LeaseAnswerHandler leaseAnswerHandler) {
        return sendRequest(this, "POST", "/v1/model-key", new app.cloud.TokenAuth(token), body, null, new CallbackDispatch(11, leaseAnswerHandler), 80);
    }

    /**
     * Puts the file to an absolute URL through the TaskDispatcher in inner, with content-type
     * audio/ogg, bypassing executeRequest, so no hold bucket or route selection applies.
     */
    public app.cloud.HttpResponse uploadSegment(File file, String url) throws app.cloud.ApiException {
        try {
            if (false) {
                throw (IOException) null;
            }
            return ((TaskDispatcher) this.inner).fetch(new EventBuilder("PUT", url, kotlin.collections.MapsKt.mapOf(new kotlin.Pair("content-type", "audio/ogg")), null, file, 40));
        } catch (IOException e) {
            // An IOException from the upload is turned into an ApiException whose message starts
            // with "PUT segment: ".
            throw new app.cloud.ApiException(null, unnamed.Helpers.concat("PUT segment: ", e.getMessage()), null, 12);
        }
    }

    /**
     * Clears the share cache, copies each requested file into it, and builds a SEND or
     * SEND_MULTIPLE intent for the resulting content URIs or for the text. It then grants URI
     * access to every handling app and opens the chooser.
     */
    public void shareFiles(Map arguments) throws IOException {
        Context context = (Context) this.applicationContext;
        File shareCacheDir = getShareCacheDir();
        File[] listFiles = shareCacheDir.listFiles();
        // Earlier copies are deleted first, so the cache holds only the files of the current
        // share.
        if (shareCacheDir.exists() && listFiles != null && listFiles.length != 0) {
            for (File file : listFiles) {
                file.delete();
            }
            shareCacheDir.delete();
        }
        String text = (String) arguments.get("text");
        String uriText = (String) arguments.get("uri");
        String subject = (String) arguments.get("subject");
        String title = (String) arguments.get("title");
        List paths = (List) arguments.get("paths");
        ArrayList filePaths = null;
        // Entries that are not strings are dropped, so a paths list with no strings yields an
        // empty list and the "No files found" error below.
        if (paths != null) {
            filePaths = new ArrayList();
            for (Object next : paths) {
                if (next instanceof String) {
                    filePaths.add(next);
                }
            }
        }
        List types = (List) arguments.get("mimeTypes");
        ArrayList mimeTypes = null;
        if (types != null) {
            mimeTypes = new ArrayList();
            for (Object next : types) {
                if (next instanceof String) {
                    mimeTypes.add(next);
                }
            }
        }
        ArrayList uris = null;
        if (filePaths != null) {
            ArrayList sharedUris = new ArrayList(filePaths.size());
            for (Object next : filePaths) {
                String path = (String) next;
                File source = new File(path);
                // A source inside the share cache itself is refused; when a canonical path cannot
                // be computed, the source is treated as lying outside the cache.
                boolean insideCache = false;
                try {
                    String canonicalPath = source.getCanonicalPath();
                    String cachePath = getShareCacheDir().getCanonicalPath();
                    insideCache = kotlin.text.StringsKt.startsWith(canonicalPath, cachePath, false);
                } catch (IOException ignored) {
                }
                if (insideCache) {
                    throw new IOException(unnamed.Helpers.concatThree("Shared file can not be located in '", getShareCacheDir().getCanonicalPath(), "'"));
                }
                File cacheDir = getShareCacheDir();
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // Copies are named after the source's file name. When that name is already taken
                // by an earlier copy, a numeric prefix keeps each copy in its own cache file.
                File copy = new File(cacheDir, source.getName());
                // Example: if photo.jpg is already present, the copy becomes 1_photo.jpg, then
                // 2_photo.jpg if that too is taken.
                int suffix = 1;
                while (copy.exists()) {
                    copy = new File(cacheDir, suffix + "_" + source.getName());
                    suffix++;
                }
                kotlin.io.FilesKt.copyTo(source, copy, false, 8192);
                Context owner = (Activity) this.activity;
                // The FileProvider authority comes from the lazy value held in inner, and the URI
                // is built with the activity when one is attached.
                sharedUris.add(FileProvider.getUriForFile(owner == null ? context : owner, (String) ((kotlin.Lazy) this.inner).getValue(), copy));
            }
            uris = sharedUris;
        }
        Intent intent = new Intent();
        // Without any paths the share is plain text, and a given uri takes priority over text.
        if (uris == null) {
            intent.setAction("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", uriText != null ? uriText : text);
            if (subject != null && !kotlin.text.StringsKt.isBlank(subject)) {
                intent.putExtra("android.intent.extra.SUBJECT", subject);
            }
            if (title != null && !kotlin.text.StringsKt.isBlank(title)) {
                intent.putExtra("android.intent.extra.TITLE", title);
            }
        } else if (uris.isEmpty()) {
            throw new IOException("Error sharing files: No files found");
        } else {
            if (uris.size() == 1) {
                String anyType = "*/*";
                String type = mimeTypes != null && !mimeTypes.isEmpty() ? (String) kotlin.collections.CollectionsKt.first(mimeTypes) : anyType;
                intent.setAction("android.intent.action.SEND");
                intent.setType(type);
                intent.putExtra("android.intent.extra.STREAM", (Parcelable) kotlin.collections.CollectionsKt.first(uris));
            } else {
                intent.setAction("android.intent.action.SEND_MULTIPLE");
                if (mimeTypes == null || mimeTypes.isEmpty()) {
                    intent.setType("*/*");
                } else if (mimeTypes.size() == 1) {
                    intent.setType((String) kotlin.collections.CollectionsKt.first(mimeTypes));
                } else {
                    // Narrow to a shared top-level type, or fall back to any type.
                    String commonType = (String) kotlin.collections.CollectionsKt.first(mimeTypes);
                    int lastIndex = kotlin.collections.CollectionsKt.getLastIndex(mimeTypes);
                    int i = 1;
                    if (1 <= lastIndex) {
                        while (true) {
                            if (!kotlin.jvm.internal.Intrinsics.areEqual(commonType, mimeTypes.get(i))) {
                                if (!topLevelSegment(commonType).equals(topLevelSegment((String) mimeTypes.get(i)))) {
                                    commonType = "*/*";
                                    break;
                                } else {
                                    commonType = topLevelSegment((String) mimeTypes.get(i)).concat("/*");
                                }
                            }
                            if (i == lastIndex) {
                                break;
                            }
                            i++;
                        }
                    }
                    intent.setType(commonType);
                }
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            }
            if (text != null && !kotlin.text.StringsKt.isBlank(text)) {
                intent.putExtra("android.intent.extra.TEXT", text);
            }
            if (subject != null && !kotlin.text.StringsKt.isBlank(subject)) {
                intent.putExtra("android.intent.extra.SUBJECT", subject);
            }
            if (title != null && !kotlin.text.StringsKt.isBlank(title)) {
                intent.putExtra("android.intent.extra.TITLE", title);
            }
            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, letting the receiving app read the
            // content URIs.
            intent.addFlags(1);
        }
        // The broadcast to SharePlusPendingIntent becomes the chooser's callback; the value from
        // the lazy in callInfo is OR-ed with FLAG_UPDATE_CURRENT.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent(context, SharePlusPendingIntent.class), ((Number) ((kotlin.Lazy) this.callInfo).getValue()).intValue() | 134217728);
        Intent createChooser = Intent.createChooser(intent, title, broadcast.getIntentSender());
        if (uris != null) {
            Context resolver = (Activity) this.activity;
            if (resolver == null) {
                resolver = context;
            }
            // Every app that can handle the chooser is granted read and write access (flags 3) to
            // every shared URI before the chooser opens.
            List<ResolveInfo> queryIntentActivities = resolver.getPackageManager().queryIntentActivities(createChooser, 65536);
            for (ResolveInfo resolveInfo : queryIntentActivities) {
                String packageName = resolveInfo.activityInfo.packageName;
                for (Object next : uris) {
                    Uri uri = (Uri) next;
                    Context granter = (Activity) this.activity;
                    if (granter == null) {
                        granter = context;
                    }
                    granter.grantUriPermission(packageName, uri, 3);
                }
            }
        }
        // With an attached activity the chooser is started for a result; otherwise the steps below
        // run.
        Activity currentActivity = (Activity) this.activity;
        if (currentActivity != null) {
            currentActivity.startActivityForResult(createChooser, 22643);
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
        createChooser.addFlags(268435456);
        qb.b_2 successManager = (qb.b_2) this.cache;
        // compareAndSet makes sure the pending result is answered at most once, with the
        // unavailable marker, and is then cleared.
        if (successManager.t.compareAndSet(false, true)) {
            MethodChannel.Result pending = successManager.s;
            if (pending != null) {
                pending.success("dev.fluttercommunity.plus/share/unavailable");
                successManager.s = null;
            }
        }
        context.startActivity(createChooser);
    }

    /**
     * Builds its own bearer, JSON and contributor headers and calls executeRequest directly; flags
     * 112 replace the null pool and callback with the endpoint-stage pool and CHECK_RESPONSE, and
     * nothing here throws on a failed status.
     */
    public app.cloud.HttpResponse uploadTake(String token, String id, String contributor, byte[] body) {
        LinkedHashMap headers = kotlin.collections.MapsKt.linkedMapOf(new kotlin.Pair("authorization", "Bearer ".concat(token)), new kotlin.Pair("content-type", "application/json"), new kotlin.Pair("x-qlab-contributor", contributor));
        return executeRequest(this, "POST", unnamed.Helpers.concatThree("/v1/uploads/", id, "/takes"), headers, body, null, null, 112);
    }

    /**
     * Stores the four strings and the callback as given; the callback must be a kotlin Lambda or
     * the cast fails.
     */
    public MediaShareApiHandler(String name, String version, String build, String detail, kotlin.jvm.functions.Function1 callback) {
        this.applicationContext = name;
        activity = version;
        cache = build;
        inner = detail;
        callInfo = (kotlin.jvm.internal.Lambda) callback;
    }

    /**
     * Registers itself on the audio service channel kept in activity, which invokeOrQueue uses;
     * callInfo starts as the empty list that buffers calls.
     */
    public MediaShareApiHandler(BinaryMessenger messenger) {
        inner = new Handler(Looper.getMainLooper());
        callInfo = new LinkedList<>();
        this.applicationContext = messenger;
        MethodChannel channel = new MethodChannel(messenger, "com.ryanheise.audio_service.handler.methods");
        activity = channel;
        channel.setMethodCallHandler(this);
    }

    /**
     * Leaves every field null, for createQueue to fill.
     */
    public MediaShareApiHandler() {
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write "throw rethrow(x)" so the compiler treats the branch as ending, even
        // though this line always throws first.
        throw (T) thrown;
    }
}
