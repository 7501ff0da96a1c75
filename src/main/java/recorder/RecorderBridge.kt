/*
 * Bundles many unrelated helpers behind one class whose four untyped fields are given a different
 * meaning by each constructor. The roles include permission checks cached for Firebase Messaging
 * logging, per-route retry holds kept in a map and written to a file, fragment bookkeeping for a
 * fragment manager, and media events forwarded after window and period remapping. It also resolves
 * track formats by running decoders, picks weighted base URLs, wraps a Flutter message channel,
 * and dispatches the start of back gestures. The Flutter "record" method calls are handled here
 * too, along with decoding compressed bitmap subtitle sections into cues. Each method casts the
 * fields to the types its role needs, so a method works only on an instance built or filled for
 * that role.
 */
package recorder

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Log
import android.window.BackEvent

import app.zenbenex.x5_2

import app.cloud.HttpResponse
import app.cloud.Hold
import app.cloud.StaleModelFilter

import io.flutter.embedding.engine.FlutterJNI

import j1.k0_2
import j1.m0_2
import j1.q0_2

import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Arrays
import java.util.Base64
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.Objects
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.zip.DataFormatException
import java.util.zip.Inflater

import o2.e0_2
import o2.i0_2

/**
 * The interface methods a, d, e, h, m, o, q, r, x, C and get share the same four fields as the
 * plain methods, so the constructor used decides which of them can run without a
 * ClassCastException.
 */
class RecorderBridge : lb.c_2, i0_2, h2.g_2, n6.b_2, io.flutter.plugin.common.MethodChannel.MethodCallHandler, t3.m_2 {
    /**
     * Holds, depending on role, the channel name, the holds file, the added-fragment list, the
     * location exclusion map, the text, the mutex, the raw subtitle buffer or the permission
     * manager.
     */
    @JvmField
    var container: Any? = null

    /**
     * Holds, depending on role, the messenger, the clock, the active-fragment map, the event
     * dispatcher, the priority exclusion map, the span attributes, the completion signal or the
     * cached wake-lock result.
     */
    @JvmField
    var webView: Any? = null

    /**
     * Holds, depending on role, the codec, the lock for the holds map, the cached network
     * permission result, the selection cache, the saved-state map, the cue builder or the Context.
     */
    @JvmField
    var token: Any? = null

    /**
     * Holds, depending on role, the task queue, the holds map, the Random, the recorders map, the
     * lazily made Inflater, the media source or the registered callback set.
     */
    @JvmField
    var received: Any? = null

    // WorkManager's task executor role (SupportUtils.createWorkRuntime) names the four fields this way: the
    // main-thread Handler, the main-thread Executor, the serial task executor and its coroutine dispatcher.
    var mainHandler: Any?
        get() = container
        set(value) { container = value }

    var mainExecutor: Any?
        get() = token
        set(value) { token = value }

    var serialExecutor: Any?
        get() = received
        set(value) { received = value }

    var source: Any?
        get() = webView
        set(value) { webView = value }

    /**
     * Assigns in the order container, webView, token, received; get() relies on this order when it
     * builds a new instance from its providers.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        container = first
        webView = second
        token = third
        received = fourth
    }

    /**
     * The messenger goes into webView and the name into container, which is the layout send and
     * setMessageHandler read back.
     */
    constructor(messenger: io.flutter.plugin.common.BinaryMessenger, name: String, codec: io.flutter.plugin.common.MessageCodec<*>, taskQueue: io.flutter.plugin.common.BinaryMessenger.TaskQueue?) {
        this.webView = messenger
        this.container = name
        token = codec
        received = taskQueue
    }

    /**
     * Kind 7 sets up base URL selection, 12 the fragment store and 22 subtitle parsing; any
     * unlisted kind, including the 0 used by getInstance, leaves the first three fields null and
     * only an empty deque in received.
     */
    constructor(kind: Int) {
        when (kind) {
            7 -> {
                val random = Random()
                // For kind 7 token is the selection cache, received the Random, and container and
                // webView the location and priority exclusion maps read by applyExclusions.
                token = HashMap<Any?, Any?>()
                received = random
                container = HashMap<Any?, Any?>()
                webView = HashMap<Any?, Any?>()
            }
            10 -> {
                val loader = z5.d_2()
                val settings = s5.f_2()
                container = HashSet<Any?>()
                webView = loader
                token = settings
            }
            12 -> {
                // Kind 12 gives addFragment and getFragments the list, and the active-fragment
                // methods the map in webView.
                container = ArrayList<Any?>()
                webView = HashMap<Any?, Any?>()
                token = HashMap<Any?, Any?>()
            }
            22 -> {
                // Kind 22 gives r() the raw buffer in container, the inflate target in webView and
                // the cue builder in token; received stays null until r() first needs an Inflater.
                container = y1.m_2()
                webView = y1.m_2()
                token = w3.a_2()
            }
            else -> {
                container = null
                webView = null
                token = null
                received = ArrayDeque<Any?>()
            }
        }
    }

    /**
     * Stores owner in webView, name in container, count in token and items in received; the list
     * argument is not kept.
     */
    constructor(owner: app.cloud.CallResult, list: List<*>, name: String?, count: Int?, items: ArrayList<*>) {
        this.webView = owner
        this.container = name
        token = count
        received = items
    }

    /**
     * Leaves all four fields null; setters such as a() and m() fill them afterwards.
     */
    constructor()

    fun flutterLibraryFile(context: Context): File {
        // System.mapLibraryName turns "flutter" into the platform file name, "libflutter.so" on
        // Android, placed under the app's private "lib" directory.
        val libraryName = System.mapLibraryName("flutter")
        return File(context.getDir("lib", 0), libraryName)
    }

    fun hasAccessNetworkStatePermission(context: Context): Boolean {
        // The permission check runs once and its Boolean is cached in token; a result of 0 is
        // PackageManager.PERMISSION_GRANTED, so later calls skip the check.
        if (token as Boolean? == null) {
            token = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0
        }
        // The hint is logged on every call while the permission is missing, but only when DEBUG
        // logging (level 3) is on for the tag.
        if (!(token as Boolean) && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return token as Boolean
    }

    fun hasWakeLockPermission(context: Context): Boolean {
        // Same caching as the network check, but the result is kept in webView.
        if (webView as Boolean? == null) {
            webView = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0
        }
        if (!(webView as Boolean) && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return webView as Boolean
    }

    // Returns the stored hold for the route while it is still in force, else null
    fun getActiveHold(route: String): Hold? {
        // token is the lock shared with storeHold and getHold, so a read never sees the holds map
        // part-way through an update.
        synchronized(token!!) {
            val hold = (received as LinkedHashMap<String, Hold>)[route]
            // A hold counts only while the clock reading is below its untilMs and its status
            // is non-zero; with untilMs = 5000, a reading of 4999 returns the hold and 5000 returns
            // null.
            return if (hold == null || ((webView as Function0<*>).invoke() as Number).toLong() >= hold.untilMs || hold.status == 0) {
                null
            } else {
                hold
            }
        }
    }

    fun log(format: String, vararg args: Any?) {
        // Locale.US keeps number formatting fixed whatever the device locale is; the message is
        // passed on only when received has been set.
        val message = String.format(Locale.US, format, *args)
        if (received as vb.h_2? != null) {
            FlutterJNI.a(message)
        }
    }

    fun makeActive(stateManager: q0_2) {
        val fragment = stateManager.c
        val who = fragment.w
        val active = webView as HashMap<String, q0_2?>
        // A present, non-null entry means the fragment is already active, so the existing state
        // manager is kept and not replaced.
        if (active[who] != null) {
            return
        }
        active[fragment.w] = stateManager
        if (k0_2.K(2)) {
            Log.v("FragmentManager", "Added fragment to active set $fragment")
        }
    }

    fun makeInactive(stateManager: q0_2) {
        val active = webView as HashMap<String, q0_2?>
        val fragment = stateManager.c
        if (fragment.T) {
            (received as m0_2).f(fragment)
        }
        // The slot is cleared only if it still holds this exact manager; put(null) keeps the key,
        // so getActiveFragments later reports null for that slot.
        if (active[fragment.w] === stateManager && active.put(fragment.w, null) != null && k0_2.K(2)) {
            Log.v("FragmentManager", "Removed fragment from active set $fragment")
        }
    }

    // Maps the child period id and window index and refreshes both dispatchers if they changed
    fun applyStateChange(windowIndex: Int, mediaPeriodId: e0_2?): Boolean {
        val id = container
        val source = received as o2.j_2
        val childPeriodId: e0_2?
        if (mediaPeriodId != null) {
            // A period id the source cannot map makes the method return false, and every event
            // override then drops the event.
            childPeriodId = source.t(id, mediaPeriodId) ?: return false
        } else {
            childPeriodId = null
        }
        val childWindowIndex = source.v(windowIndex, id)
        val dispatcher = webView as h2.f_2
        // Each dispatcher is rebuilt only when its window index or period id differs, so repeated
        // events for the same period reuse the existing object.
        if (dispatcher.a != childWindowIndex || !y1.s.a(dispatcher.b, childPeriodId)) {
            val listeners = source.c
            webView = h2.f_2(listeners.c, childWindowIndex, childPeriodId)
        }
        val drmDispatcher = token as h2.f_2
        // The second dispatcher, in token, is kept in step with the first using the listeners from
        // source.d.
        if (drmDispatcher.a != childWindowIndex || !y1.s.a(drmDispatcher.b, childPeriodId)) {
            val drmListeners = source.d
            token = h2.f_2(drmListeners.c, childWindowIndex, childPeriodId)
        }
        return true
    }

    fun adjustTimeRange(mediaLoadData: o2.b0_2, mediaPeriodId: e0_2?): o2.b0_2 {
        val source = received as o2.j_2
        val id = container
        val startTime = mediaLoadData.f
        // Both media times are mapped through source.u; when neither changes, the original object
        // is returned without a copy. For example, f = 1000 and g = 2000 mapped to the same values
        // give back mediaLoadData itself.
        val start = source.u(startTime, id)
        val endTime = mediaLoadData.g
        val end = source.u(endTime, id)
        return if (start == startTime && end == endTime) {
            mediaLoadData
        } else {
            o2.b0_2(mediaLoadData.a, mediaLoadData.b, mediaLoadData.c, mediaLoadData.d, mediaLoadData.e, start, end)
        }
    }

    fun storeHold(route: String, status: Int, seconds: Long, headers: LinkedHashMap<String, String>, body: ByteArray?) {
        // The whole update, including pruning and writing the file, runs under the lock shared
        // with getActiveHold and getHold.
        synchronized(token!!) {
            val now = ((webView as Function0<*>).invoke() as Number).toLong()
            val holds = received as LinkedHashMap<String, Hold>
            val filter = StaleModelFilter(route, now)
            // Before the update, every entry for which StaleModelFilter(route, now) returns true is dropped
            // from the map.
            holds.entries.removeIf { filter.invoke(it) as Boolean }
            var hold = holds[route]
            if (hold == null) {
                hold = Hold()
            }
            // The until time never moves earlier. With an old a of 90000, now 10000 and 30
            // seconds, max(90000, 40000) keeps 90000.
            holds[route] = Hold.copy(hold, Math.max(hold.untilMs, 1000 * seconds + now), status, headers, body, 0, 0L, 48)
            // Writing inside the lock keeps the file in step with the map at the moment of the
            // change.
            persist()
        }
    }

    fun resolveTrack(trackType: oa.c_2, strategy: db.e_2, sources: List<*>?): kotlin.Pair<MediaFormat, oa.b_2> {
        (container as x5_2).b(
            "resolveTrack(" + trackType + "), sources=" + sources?.size + ", strategy=" + strategy::class.simpleName
        )
        val absent = oa.b_2.ABSENT
        // With no sources at all, the result is an empty format paired with ABSENT, the same as
        // when no source has this track.
        if (sources == null) {
            val format = MediaFormat()
            return kotlin.Pair(format, absent)
        }
        val formats = ArrayList<MediaFormat>()
        for (source in sources as List<cb.c_2>) {
            // A null format means this source has no track of the requested type; it is skipped
            // here and counted in the mix check below.
            var format: MediaFormat? = source.e(trackType)
            if (format == null) {
                format = null
            } else if (!p6.a_2.n(trackType, format)) {
                // The container format is incomplete, so decode until the codec reports its output format
                source.f(trackType)
                val codec: MediaCodec
                try {
                    // The "mime" key picks the decoder; an IOException from creating it is
                    // rethrown unchecked with the message below.
                    codec = MediaCodec.createDecoderByType(format.getString("mime")!!)
                    codec.configure(format, null, null, 0)
                } catch (e: IOException) {
                    throw RuntimeException("Can't decode this track", e)
                }
                codec.start()
                val buffers = ua.a_2(codec)
                val info = MediaCodec.BufferInfo()
                val chunk = cb.b_2()
                format = null
                // Each pass first asks for an output format. If none is ready yet, it feeds one
                // sample when an input buffer is free; a timeout of 0 makes dequeueInputBuffer
                // return a negative index at once when none is free.
                while (format == null) {
                    format = p6.a_2.g(codec, buffers, info)
                    if (format == null) {
                        // Running out of samples before the decoder reports a format ends the
                        // search with an exception.
                        if (!source.j(trackType)) {
                            codec.release()
                            throw RuntimeException("This should never happen!")
                        }
                        val inputIndex = codec.dequeueInputBuffer(0L)
                        if (inputIndex >= 0) {
                            chunk.a = buffers.a.getInputBuffer(inputIndex)
                            source.i(chunk)
                            // Flag 1 is MediaCodec.BUFFER_FLAG_KEY_FRAME, set when chunk.b marks
                            // the sample that way; offset and size come from the buffer's position
                            // and remaining bytes after source.i filled it.
                            codec.queueInputBuffer(
                                inputIndex,
                                chunk.a.position(),
                                chunk.a.remaining(),
                                chunk.c,
                                if (chunk.b) 1 else 0
                            )
                        }
                        format = null
                    }
                }
                source.k()
                source.c()
                codec.stop()
                codec.release()
                // The decoded format is checked again, and the message lists which keys are
                // present for video or audio so the missing one can be seen.
                if (!p6.a_2.n(trackType, format)) {
                    var message = "Could not get a complete format! hasMimeType:" + format.containsKey("mime")
                    if (trackType != oa.c_2.VIDEO) {
                        if (trackType == oa.c_2.AUDIO) {
                            message += " hasChannels:" + format.containsKey("channel-count")
                            message += " hasSampleRate:" + format.containsKey("sample-rate")
                        }
                    } else {
                        message += " hasWidth:" + format.containsKey("width")
                        message += " hasHeight:" + format.containsKey("height")
                        message += " hasFrameRate:" + format.containsKey("frame-rate")
                    }
                    throw RuntimeException(message)
                }
            }
            if (format != null) {
                formats.add(format)
            }
        }
        val size = formats.size
        if (size == 0) {
            val format = MediaFormat()
            return kotlin.Pair(format, absent)
        }
        // Either every source or none may have the track. With three sources and two video formats
        // this throws, while zero formats already returned ABSENT above.
        if (size != sources.size) {
            throw IllegalStateException("Of all $trackType sources, some have a $trackType track, some don't.")
        }
        val output = MediaFormat()
        // The strategy merges all source formats into output and returns the status that goes with
        // it.
        val status = strategy.a(formats, output)
        return kotlin.Pair(output, status)
    }

    suspend fun runIfNeeded() {
        val completion = webView as kotlinx.coroutines.CompletableDeferred<Unit>
        // This fast path skips the mutex once the work has completed.
        if (completion.isCompleted) {
            return
        }
        val mutex = container as kotlinx.coroutines.sync.Mutex
        mutex.lock()
        try {
            // The check is repeated under the mutex, so when several callers race only the first
            // runs doRun and the rest see the completion after waiting.
            if (!completion.isCompleted) {
                doRun()
                completion.complete(Unit)
            }
        } finally {
            // Releasing the mutex in finally means a failing doRun does not leave later callers
            // waiting forever.
            mutex.unlock(null)
        }
    }

    fun persist() {
        val file = container as File
        try {
            val parentFile = file.parentFile
            parentFile?.mkdirs()
            val map = LinkedHashMap<String, Any?>()
            for ((key, value) in received as LinkedHashMap<String, Hold>) {
                // Each hold is written as six named values, with the body bytes turned into Base64
                // text.
                map[key] = mapOf(
                    "until" to value.untilMs,
                    "status" to value.status,
                    "headers" to value.headers,
                    "body" to Base64.getEncoder().encodeToString(value.body),
                    "row" to value.row,
                    "not_before" to value.notBeforeMs
                )
            }
            // The map is written to a ".tmp" sibling first and then renamed over the target, so
            // the target file is never left half-written. If the rename fails, the old file is
            // deleted and the rename is tried once more.
            val temp = File(file.path + ".tmp")
            temp.writeText(util.Helpers.toJson(map))
            if (!temp.renameTo(file)) {
                file.delete()
                temp.renameTo(file)
            }
        } catch (e: Exception) {
        }
    }

    fun selectBaseUrl(baseUrls: List<*>): g2.b_2? {
        val selected = token as HashMap<Any, g2.b_2>
        // The candidates are what remain after the location and priority exclusions; with zero or
        // one left, the choice goes straight to o8.q_2.g.
        val candidates = applyExclusions(baseUrls)
        if (candidates.size < 2) {
            return o8.q_2.g(candidates, null) as g2.b_2?
        }
        // After sorting with b4.e_2(2), candidates sharing the first element's c value sit
        // together at the front. The loop collects their (b, d) pairs and stops at the first
        // different c.
        Collections.sort(candidates, b4.e_2(2))
        val priorityWeights = ArrayList<android.util.Pair<Any?, Int>>()
        var index = 0
        val lowestPriority = candidates[0].c
        var candidateIndex = 0
        while (candidateIndex < candidates.size) {
            val baseUrl = candidates[candidateIndex]
            if (lowestPriority == baseUrl.c) {
                priorityWeights.add(android.util.Pair(baseUrl.b, Integer.valueOf(baseUrl.d)))
                candidateIndex++
                continue
            }
            // A single candidate at the lowest priority value is returned directly, with no random
            // draw and no caching.
            if (priorityWeights.size == 1) {
                return candidates[0]
            }
            break
        }
        // The cache key is the list of (location, weight) pairs, so the same group of candidates
        // keeps getting the same pick until the cache is changed.
        val cached = selected[priorityWeights]
        if (cached == null) {
            val samePriority = candidates.subList(0, priorityWeights.size)
            var totalWeight = 0
            for (i in 0 until samePriority.size) {
                totalWeight += samePriority[i].d
            }
            // The draw lands in [0, totalWeight) and the walk stops at the first running sum above
            // it. With weights 1 and 3 the total is 4: a draw of 0 picks the first and draws of 1
            // to 3 pick the second.
            val randomWeight = (received as Random).nextInt(totalWeight)
            var weightSum = 0
            var chosen: g2.b_2
            while (true) {
                if (index >= samePriority.size) {
                    chosen = o8.q_2.h(samePriority) as g2.b_2
                    break
                }
                chosen = samePriority[index]
                weightSum += chosen.d
                if (randomWeight < weightSum) {
                    break
                }
                index++
            }
            selected[priorityWeights] = chosen
            return chosen
        }
        return cached
    }

    fun send(message: Serializable, reply: io.flutter.plugin.common.BasicMessageChannel.Reply<Any?>?) {
        (webView as io.flutter.plugin.common.BinaryMessenger).send(
            container as String,
            (token as io.flutter.plugin.common.MessageCodec<Any?>).encodeMessage(message),
            if (reply == null) null else fc.a_2(0, this, reply)
        )
    }

    fun setMessageHandler(handler: io.flutter.plugin.common.BasicMessageChannel.MessageHandler<Any?>?) {
        val name = container as String
        val messenger = webView as io.flutter.plugin.common.BinaryMessenger
        val taskQueue = received as io.flutter.plugin.common.BinaryMessenger.TaskQueue?
        if (taskQueue != null) {
            messenger.setMessageHandler(name, if (handler != null) ec.k(6, this, handler) else null, taskQueue)
            return
        }
        messenger.setMessageHandler(name, if (handler != null) ec.k(6, this, handler) else null)
    }

    fun setSavedState(key: String, state: Bundle?): Bundle? {
        val savedState = token as HashMap<String, Bundle>
        // A non-null state is stored and the previous bundle for the key is returned; null removes
        // the entry and returns what was removed.
        if (state != null) {
            return savedState.put(key, state)
        }
        return savedState.remove(key)
    }

    override fun a(t: Any?) {
        this.webView = t
    }

    fun addFragment(fragment: j1.u_2) {
        val added = container as ArrayList<j1.u_2>
        // The duplicate check runs before taking the lock, while the add itself is synchronized on
        // the list, the same lock getFragments uses for its copy.
        if (added.contains(fragment)) {
            throw IllegalStateException("Fragment already added: $fragment")
        }
        synchronized(added) {
            added.add(fragment)
        }
        fragment.C = true
    }

    fun addCallback(callback: f4.d_2) {
        // The LinkedHashSet makes registration idempotent, so the dispatcher is told about a
        // callback only on its first add, with priority -1.
        if ((received as LinkedHashSet<Any>).add(callback)) {
            (webView as f4.e_2).a(this, callback, -1)
        }
    }

    override fun d(windowIndex: Int, mediaPeriodId: e0_2?, loadEventInfo: o2.w_2, mediaLoadData: o2.b0_2) {
        // This and the other event overrides (e, h, q, x, C) follow one pattern: remap the window
        // and period, drop the event if that fails, then forward the event with remapped media
        // times to the matching dispatcher method.
        if (applyStateChange(windowIndex, mediaPeriodId)) {
            (webView as h2.f_2).d(loadEventInfo, adjustTimeRange(mediaLoadData, mediaPeriodId))
        }
    }

    override fun e(windowIndex: Int, mediaPeriodId: e0_2?, mediaLoadData: o2.b0_2) {
        if (applyStateChange(windowIndex, mediaPeriodId)) {
            (webView as h2.f_2).l(adjustTimeRange(mediaLoadData, mediaPeriodId))
        }
    }

    fun addHandler(handler: f4.l_2, priority: Int) {
        // Handlers take only priority 0 or 1; the -1 used by addCallback cannot be passed in here.
        if (priority != 1 && priority != 0) {
            throw IllegalArgumentException("Unsupported priority value: $priority")
        }
        if ((received as LinkedHashSet<Any>).add(handler)) {
            (webView as f4.e_2).a(this, handler, priority)
        }
    }

    // Stores a hold for the route when the server answers 429 or 503 with a usable retry delay
    fun recordRetryAfter(response: HttpResponse, route: String) {
        var seconds: Long? = null
        // The header counts only as a whole number of seconds from 1 to 21600. "120" gives 120,
        // while "0", a date or text falls back to response.retryAfterSeconds when that is present.
        val retryAfter = response.header("retry-after")?.trim()?.toLongOrNull()?.takeIf { it in 1L..21600L }
        if (retryAfter != null) {
            seconds = retryAfter
        } else {
            val fallback = response.retryAfterSeconds
            if (fallback != null) {
                seconds = fallback.toLong()
            }
        }
        if (seconds != null) {
            val status = response.statusCode
            // A delay alone stores nothing; only a status of 429 or 503 creates a hold.
            if (status == 429 || status == 503) {
                val headers = LinkedHashMap<String, String>()
                for ((key, value) in response.headers) {
                    // Only Content-Type headers are kept, compared without regard to case, and
                    // stored under their original key spelling.
                    if (key.equals("content-type", ignoreCase = true)) {
                        headers[key] = value
                    }
                }
                storeHold(route, status, seconds, headers, response.body)
            }
        }
    }

    override fun get(): Any {
        // Each provider is resolved on every call, and the results are passed to the four-argument
        // constructor, whose order matches the field order.
        val executor = (container as qc.a_2).get() as Executor
        val eventStore = (webView as qc.a_2).get() as s6.d_2
        val guard = (token as nc.h_2).get() as nc.h_2
        val clock = (received as qc.a_2).get() as t6.c_2
        return RecorderBridge(executor, eventStore, guard, clock)
    }

    override fun h(windowIndex: Int, mediaPeriodId: e0_2?, mediaLoadData: o2.b0_2) {
        if (applyStateChange(windowIndex, mediaPeriodId)) {
            (webView as h2.f_2).b(adjustTimeRange(mediaLoadData, mediaPeriodId))
        }
    }

    fun applyExclusions(baseUrls: List<*>): ArrayList<g2.b_2> {
        // elapsedRealtime is a monotonic clock, so exclusion times are not affected by wall-clock
        // changes.
        val now = SystemClock.elapsedRealtime()
        val excludedLocations = container as HashMap<Any, Long>
        removeExpiredEntries(now, excludedLocations)
        val excludedPriorities = webView as HashMap<Any, Long>
        removeExpiredEntries(now, excludedPriorities)
        val candidates = ArrayList<g2.b_2>()
        for (i in baseUrls.indices) {
            val baseUrl = baseUrls[i] as g2.b_2
            // A base URL is dropped when either its location b or its priority c has an unexpired
            // exclusion.
            if (!excludedLocations.containsKey(baseUrl.b) && !excludedPriorities.containsKey(baseUrl.c)) {
                candidates.add(baseUrl)
            }
        }
        return candidates
    }

    fun buildSpannableString(): SpannableString? {
        // With no text there is nothing to mark up, so null is returned.
        val text = container as String? ?: return null
        val string = SpannableString(text)
        val attributes = webView as List<io.flutter.view.j_2>?
        if (attributes != null) {
            for (attribute in attributes) {
                // Attribute types map through e1.i_2.b: 0 adds a verbatim TtsSpan over the
                // attribute range, and 1 adds a LocaleSpan using the tag carried by the h_2
                // subtype; any other value adds nothing.
                when (e1.i_2.b(attribute.c)) {
                    0 -> string.setSpan(
                        TtsSpan.Builder<TtsSpan.Builder<*>>("android.type.verbatim").build(),
                        attribute.a,
                        attribute.b,
                        0
                    )
                    1 -> {
                        val locale = Locale.forLanguageTag((attribute as io.flutter.view.h_2).d)
                        string.setSpan(LocaleSpan(locale), attribute.a, attribute.b, 0)
                    }
                }
            }
        }
        val url = received as String?
        if (url != null && !url.isEmpty()) {
            string.setSpan(URLSpan(received as String), 0, text.length, 0)
        }
        val localeTag = token as String?
        if (localeTag != null && !localeTag.isEmpty()) {
            val locale = Locale.forLanguageTag(token as String)
            string.setSpan(LocaleSpan(locale), 0, text.length, 0)
        }
        return string
    }

    fun dispatchOnBackStarted(callback: f4.d_2, event: f4.b_2?) {
        val dispatcher = webView as f4.e_2
        // The gesture is started only when dispatcher.g is 0; the handler, the -1 marker and the
        // callback are then recorded on the dispatcher.
        if (dispatcher.g == 0) {
            val handler = dispatcher.c(-1)
            dispatcher.f = handler
            dispatcher.g = -1
            dispatcher.h = callback
            if (event != null) {
                if (handler != null) {
                    val delegate = handler.d
                    val backEvent = j.c_2(event)
                    // The handler's delegate kind chooses the target: 0 forwards startBackGesture
                    // to a Flutter fragment's engine over its channel, 2 tells a fragment manager
                    // to begin a predictive back, and other kinds do nothing here.
                    when (delegate.d) {
                        0 -> {
                            val fragment = delegate.e as ub.i_2
                            if (fragment.T("startBackGesture")) {
                                val flutterDelegate = fragment.n0
                                val platformEvent: BackEvent = backEvent.a()
                                flutterDelegate.c()
                                val engine = flutterDelegate.b
                                // Without an attached engine the gesture is only logged as a
                                // warning and not forwarded.
                                if (engine != null) {
                                    engine.j.a.a("startBackGesture", ec.a_2.a(platformEvent), null)
                                } else {
                                    Log.w(
                                        "FlutterActivityAndFragmentDelegate",
                                        "Invoked startBackGesture() before FlutterFragment was attached to an Activity."
                                    )
                                }
                            }
                        }
                        2 -> {
                            val manager = delegate.e as k0_2
                            if (k0_2.K(3)) {
                                Log.d(
                                    "FragmentManager",
                                    "handleOnBackStarted. PREDICTIVE_BACK = true fragment manager $manager"
                                )
                            }
                            manager.x()
                            manager.y(j1.j0_2(manager), false)
                        }
                        else -> {
                        }
                    }
                }
                val events = dispatcher.a
                // Listeners on dispatcher.a receive the event whenever one was given, even if no
                // handler was found.
                events.value = f4.g_2(event)
            }
        }
    }

    override fun m(details: Any?, message: String) {
        // Records a fixed error code together with the message and details, in container, token
        // and received.
        container = "sqlite_error"
        token = message
        received = details
    }

    fun disposeRecorder(recorder: u9.c_2, recorderId: String, result: ec.i_2?) {
        try {
            // Errors from the delegate's b() are ignored, so the finally block always resets the
            // recorder.
            val delegate = recorder.f
            delegate?.b()
        } catch (e: Exception) {
        } finally {
            recorder.b()
            recorder.e()
            recorder.f = null
        }
        val recordSession = recorder.b
        // Both sessions are given null and their fields cleared before the recorder leaves the
        // map, after which the reply succeeds with null.
        recordSession?.setStreamHandler(null)
        recorder.b = null
        val streamSession = recorder.d
        streamSession?.setStreamHandler(null)
        recorder.d = null
        (received as ConcurrentHashMap<String, u9.c_2>).remove(recorderId)
        result?.a(null)
    }

    override fun o(): Int {
        return 2
    }

    @Throws(Exception::class)
    override fun onMethodCall(call: io.flutter.plugin.common.MethodCall, result: io.flutter.plugin.common.MethodChannel.Result) {
        val recorders = received as ConcurrentHashMap<String, u9.c_2>
        val context = token as Context
        val reply = result as ec.i_2

        val method = call.method
        val recorderId: String? = call.argument<String>("recorderId")

        // Every method, including create, needs a non-empty recorderId and otherwise fails with a
        // "record" error.
        if (recorderId.isNullOrEmpty()) {
            reply.c("record", "Call missing mandatory parameter recorderId.", null)
            return
        }

        if (method == "create") {
            try {
                // A new recorder is stored under the id, replacing any entry already there.
                recorders[recorderId] = u9.c_2(context, recorderId, this.webView as io.flutter.plugin.common.BinaryMessenger)
                reply.a(null)
            } catch (e: Exception) {
                reply.c("record", "Cannot create recorder.", e.message)
            }
            return
        }

        val recorder = recorders[recorderId]
        // All other methods need a recorder made by an earlier create and not yet disposed.
        if (recorder == null) {
            reply.c("record", "Recorder has not yet been created or has already been disposed.", null)
            return
        }

        when (method) {
            "isRecording" -> {
                val delegate = recorder.f
                val recording: Boolean = if (delegate != null) delegate.h() else false
                reply.a(recording)
                return
            }
            "startStream" -> {
                val config = oc.c_2.o(call, context)
                // The legacy flag makes startStream throw out of onMethodCall instead of answering
                // through the reply.
                if (config.h) {
                    throw Exception("Cannot stream audio while using the legacy recorder")
                }
                recorder.c(config, reply)
                return
            }
            "cancel" -> {
                try {
                    recorder.f?.cancel()
                    reply.a(null)
                } catch (e: Exception) {
                    reply.c("record", e.message, e.cause)
                }
                // recorder.b() runs after cancel whether it succeeded or not.
                recorder.b()
                return
            }
            "resume" -> {
                try {
                    recorder.f?.c()
                    reply.a(null)
                } catch (e: Exception) {
                    reply.c("record", e.message, e.cause)
                }
                return
            }
            "isPaused" -> {
                val delegate = recorder.f
                val paused: Boolean = if (delegate != null) delegate.f() else false
                reply.a(paused)
                return
            }
            "stop" -> {
                try {
                    val delegate = recorder.f
                    if (delegate == null) {
                        reply.a(null)
                    } else {
                        // The reply is completed later through the ae.c_2 wrapper, while
                        // recorder.e() in finally runs at once, even on failure.
                        delegate.g(ae.c_2(6, reply))
                    }
                } catch (e: Exception) {
                    reply.c("record", e.message, e.cause)
                } finally {
                    recorder.e()
                }
                return
            }
            "pause" -> {
                try {
                    recorder.f?.pause()
                    reply.a(null)
                } catch (e: Exception) {
                    reply.c("record", e.message, e.cause)
                }
                return
            }
            "start" -> {
                recorder.c(oc.c_2.o(call, context), reply)
                return
            }
            "isEncoderSupported" -> {
                val encoder = call.argument<String>("encoder")
                Objects.requireNonNull(encoder)
                // Unknown encoder names map to null and give false. For example, "opus" becomes
                // "audio/opus" and is true only if some installed encoder lists that type,
                // compared without regard to case.
                val mimeType: String? = when (encoder) {
                    "aacLc", "aacEld", "aacHe" -> "audio/mp4a-latm"
                    "amrNb" -> "audio/3gpp"
                    "amrWb" -> "audio/amr-wb"
                    "wav", "pcm16bits" -> "audio/raw"
                    "opus" -> "audio/opus"
                    "flac" -> "audio/flac"
                    else -> null
                }
                var supported = true
                if (mimeType != null) {
                    // Raw PCM needs no encoder; anything else must be offered by an installed encoder
                    if (mimeType != "audio/raw") {
                        // MediaCodecList(0) is REGULAR_CODECS, so only codecs usable on this
                        // device are searched.
                        val codecInfos = MediaCodecList(0).codecInfos
                        for (info: MediaCodecInfo in codecInfos) {
                            if (info.isEncoder) {
                                for (type in info.supportedTypes) {
                                    if (type.equals(mimeType, ignoreCase = true)) {
                                        reply.a(true)
                                        return
                                    }
                                }
                            }
                        }
                        supported = false
                    }
                } else {
                    supported = false
                }
                reply.a(supported)
                return
            }
            "hasPermission" -> {
                val request = call.argument<Boolean>("request")
                // A missing "request" argument means the permission is requested when not already
                // granted.
                val shouldRequest = request ?: true
                val permissionManager = container as v9.a_2
                val callback = u9.a_2(reply)
                val activity: Activity? = permissionManager.t
                if (activity == null) {
                    reply.a(false)
                    return
                }
                // A result of 0 is PackageManager.PERMISSION_GRANTED; without an Activity the
                // answer is false, because nothing can be checked or asked for.
                val granted = androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0
                if (!granted && shouldRequest) {
                    // The reply is deferred. The callback is kept on the permission manager, which
                    // answers once the system dialog returns, so nothing is sent here.
                    permissionManager.s = callback
                    androidx.core.app.ActivityCompat.requestPermissions(permissionManager.t!!, arrayOf("android.permission.RECORD_AUDIO"), 1001)
                    return
                }
                reply.a(granted)
                return
            }
            "listInputDevices" -> {
                val devices = a0.a_2.q(context)
                reply.a(devices)
                return
            }
            "getAmplitude" -> {
                val delegate = recorder.f
                if (delegate != null) {
                    val amplitudes = delegate.d()
                    val map = HashMap<String, Any?>()
                    // Index 0 of the delegate's array is reported as the current level and index 1
                    // as the max; with no delegate the reply is null.
                    map["current"] = amplitudes[0]
                    map["max"] = amplitudes[1]
                    reply.a(map)
                    return
                }
                reply.a(null)
                return
            }
            "dispose" -> {
                disposeRecorder(recorder, recorderId, reply)
                return
            }
        }
        // Methods that match no branch fall through to reply.b().
        reply.b()
    }

    suspend fun doRun() {
        val store = received as c1.a0_2
        val initTasks = token as List<*>?
        val data: c1.c_2
        // A non-empty task list routes loading through c1.j_2 via store.h().b; otherwise c1.a0_2.g
        // is called with false. Either result is then passed to store.h.I.
        if (initTasks != null && !initTasks.isEmpty()) {
            data = store.h().b(c1.j_2(store, this, null)) as c1.c_2
        } else {
            data = c1.a0_2.g(store, false) as c1.c_2
        }
        (received as c1.a0_2).h.I(data)
    }

    override fun q(
        windowIndex: Int,
        mediaPeriodId: e0_2?,
        loadEventInfo: o2.w_2,
        mediaLoadData: o2.b0_2,
        error: IOException,
        wasCanceled: Boolean
    ) {
        if (applyStateChange(windowIndex, mediaPeriodId)) {
            (webView as h2.f_2).i(loadEventInfo, adjustTimeRange(mediaLoadData, mediaPeriodId), error, wasCanceled)
        }
    }

    override fun r(data: ByteArray, offset: Int, length: Int, outputOptions: t3.l_2, output: y1.c_2) {
        val cueBuilder = token as w3.a_2
        val buffer = container as y1.m_2
        // The raw buffer is pointed at data ending at offset + length and positioned at offset, so
        // later reads see just this sample.
        buffer.D(offset + length, data)
        buffer.F(offset)
        val inflatedBuffer = webView as y1.m_2
        // Zlib-compressed payloads start with 0x78
        if (buffer.a() > 0 && (buffer.a[buffer.b].toInt() and 0xff) == 120) {
            // One Inflater is made on first use and reused; reset in finally leaves it ready for
            // the next sample.
            if (received as Inflater? == null) {
                received = Inflater()
            }
            val inflater = received as Inflater
            if (buffer.a() > 0) {
                // The inflate target starts at least twice the compressed size and doubles
                // whenever it fills up with inflation unfinished.
                if (inflatedBuffer.a.size < buffer.a()) {
                    inflatedBuffer.b(buffer.a() * 2)
                }
                inflater.setInput(buffer.a, buffer.b, buffer.a())
                var inflated = false
                var outputLength = 0
                try {
                    while (true) {
                        val target = inflatedBuffer.a
                        outputLength += inflater.inflate(target, outputLength, target.size - outputLength)
                        if (inflater.finished()) {
                            inflatedBuffer.E(outputLength)
                            inflated = true
                            break
                        }
                        // Needing a dictionary or more input, like a DataFormatException, leaves
                        // inflated false, so the compressed bytes are parsed as they stand.
                        if (inflater.needsDictionary() || inflater.needsInput()) {
                            break
                        }
                        val grown = inflatedBuffer.a
                        if (outputLength == grown.size) {
                            inflatedBuffer.b(grown.size * 2)
                        }
                    }
                } catch (e: DataFormatException) {
                } finally {
                    inflater.reset()
                }
                if (inflated) {
                    // On success the raw buffer is repointed at the inflated bytes, up to the
                    // length recorded by E.
                    buffer.D(inflatedBuffer.c, inflatedBuffer.a)
                }
            }
        }

        // The cue builder is cleared at the start of every sample so no state carries over from
        // the previous one.
        cueBuilder.d = 0
        val palette = cueBuilder.b
        val bitmapData = cueBuilder.a
        cueBuilder.e = 0
        cueBuilder.f = 0
        cueBuilder.g = 0
        cueBuilder.h = 0
        cueBuilder.i = 0
        bitmapData.C(0)
        cueBuilder.c = false

        val cues = ArrayList<x1.b_2>()
        // Each section needs a three-byte header: a type read by t() and a length read by z().
        while (buffer.a() >= 3) {
            val limit = buffer.c
            val sectionType = buffer.t()
            val sectionLength = buffer.z()
            val nextSectionPosition = buffer.b + sectionLength
            val cue: x1.b_2?
            if (nextSectionPosition > limit) {
                buffer.F(limit)
                cue = null
            } else {
                if (sectionType != 128) {
                    when (sectionType) {
                        20 -> {
                            // Palette: YCrCb entries converted to ARGB
                            if (sectionLength % 5 == 2) {
                                buffer.G(2)
                                Arrays.fill(palette, 0)
                                val entryCount = sectionLength / 5
                                for (entry in 0 until entryCount) {
                                    val paletteIndex = buffer.t()
                                    val luma = buffer.t()
                                    val redDifference = buffer.t()
                                    val blueDifference = buffer.t()
                                    val alpha = buffer.t()
                                    val y = luma.toDouble()
                                    val cr = (redDifference - 128).toDouble()
                                    val cb = (blueDifference - 128).toDouble()
                                    // Each channel goes through y1.s.i with bounds 0 and 255. With
                                    // Y = 128 and Cr = Cb = 128 both differences are 0, giving R =
                                    // G = B = 128 under the entry's alpha.
                                    palette[paletteIndex] =
                                        (y1.s.i((1.402 * cr + y).toInt(), 0, 255) shl 16) or (alpha shl 24) or
                                            (y1.s.i((y - 0.34414 * cb - cr * 0.71414).toInt(), 0, 255) shl 8) or
                                            y1.s.i((cb * 1.772 + y).toInt(), 0, 255)
                                }
                                cueBuilder.c = true
                            }
                        }
                        21 -> {
                            // Bitmap data, possibly split over several sections
                            if (sectionLength >= 4) {
                                buffer.G(3)
                                val isBaseSection = (0x80 and buffer.t()) != 0
                                var remaining = sectionLength - 4
                                var valid = true
                                if (isBaseSection) {
                                    if (remaining < 7) {
                                        valid = false
                                    } else {
                                        var totalLength = buffer.w()
                                        if (totalLength < 4) {
                                            valid = false
                                        } else {
                                            cueBuilder.h = buffer.z()
                                            cueBuilder.i = buffer.z()
                                            // The total includes the 4 bytes of width and height.
                                            // A total of 104 prepares 100 bitmap bytes, and
                                            // continuation sections keep appending until the
                                            // position reaches that limit.
                                            totalLength -= 4
                                            bitmapData.C(totalLength)
                                            remaining = sectionLength - 11
                                        }
                                    }
                                }
                                if (valid) {
                                    val position = bitmapData.b
                                    val dataLimit = bitmapData.c
                                    if (position < dataLimit && remaining > 0) {
                                        // Copying is capped by the space left, so extra bytes in a
                                        // fragment are skipped by the later jump to
                                        // nextSectionPosition.
                                        val bytesToRead = Math.min(remaining, dataLimit - position)
                                        buffer.e(bitmapData.a, position, bytesToRead)
                                        bitmapData.F(position + bytesToRead)
                                    }
                                }
                            }
                        }
                        22 -> {
                            // Sections of at least 19 bytes supply the plane width and height,
                            // then after 11 skipped bytes the bitmap's x and y positions.
                            if (sectionLength >= 19) {
                                cueBuilder.d = buffer.z()
                                cueBuilder.e = buffer.z()
                                buffer.G(11)
                                cueBuilder.f = buffer.z()
                                cueBuilder.g = buffer.z()
                            }
                        }
                        else -> {
                        }
                    }
                    cue = null
                } else {
                    // Type 128 closes a display set. A cue is built only when the plane and bitmap
                    // sizes are non-zero, all announced bitmap bytes have arrived and a palette
                    // was seen.
                    if (cueBuilder.d != 0 && cueBuilder.e != 0 && cueBuilder.h != 0 && cueBuilder.i != 0 &&
                        bitmapData.c != 0 && bitmapData.b == bitmapData.c && cueBuilder.c
                    ) {
                        bitmapData.F(0)
                        val pixelCount = cueBuilder.h * cueBuilder.i
                        val pixels = IntArray(pixelCount)
                        var pixelIndex = 0
                        // Run-length decoding of palette indices
                        while (pixelIndex < pixelCount) {
                            val colorIndex = bitmapData.t()
                            val nextIndex: Int
                            if (colorIndex != 0) {
                                nextIndex = pixelIndex + 1
                                pixels[pixelIndex] = palette[colorIndex]
                            } else {
                                val switchBits = bitmapData.t()
                                if (switchBits == 0) {
                                    continue
                                }
                                val runLength = if ((switchBits and 0x40) == 0) {
                                    switchBits and 0x3f
                                } else {
                                    ((switchBits and 0x3f) shl 8) or bitmapData.t()
                                }
                                val color = if ((switchBits and 0x80) == 0) palette[0] else palette[bitmapData.t()]
                                // Runs are cut at the pixel count, so a run that is too long
                                // cannot write past the array.
                                nextIndex = Math.min(runLength + pixelIndex, pixelCount)
                                Arrays.fill(pixels, pixelIndex, nextIndex, color)
                            }
                            pixelIndex = nextIndex
                        }
                        val bitmap = Bitmap.createBitmap(pixels, cueBuilder.h, cueBuilder.i, Bitmap.Config.ARGB_8888)
                        val horizontalPosition = cueBuilder.f.toFloat()
                        val planeWidth = cueBuilder.d.toFloat()
                        val verticalPosition = cueBuilder.g.toFloat()
                        val planeHeight = cueBuilder.e.toFloat()
                        val width = cueBuilder.h / planeWidth
                        val height = cueBuilder.i / planeHeight
                        cue = x1.b_2(
                            null, null, null, bitmap, verticalPosition / planeHeight, 0, 0,
                            horizontalPosition / planeWidth, 0, Int.MIN_VALUE, -3.4028235E38f, width, height,
                            false, -16777216, Int.MIN_VALUE, 0.0f
                        )
                    } else {
                        cue = null
                    }
                    // The builder is cleared after every end section, whether or not a cue was
                    // made, so the next display set starts empty.
                    cueBuilder.d = 0
                    cueBuilder.e = 0
                    cueBuilder.f = 0
                    cueBuilder.g = 0
                    cueBuilder.h = 0
                    cueBuilder.i = 0
                    bitmapData.C(0)
                    cueBuilder.c = false
                }
                // The read position always jumps to the declared section end, skipping any bytes
                // the case above did not read.
                buffer.F(nextSectionPosition)
            }
            if (cue != null) {
                cues.add(cue)
            }
        }
        // All cues from this sample go out in one t3.a_2, with both time arguments set to
        // Long.MIN_VALUE + 1.
        output.accept(t3.a_2(cues, -9223372036854775807L, -9223372036854775807L))
    }

    fun findActiveFragment(who: String): j1.u_2? {
        // A missing key and a slot cleared by makeInactive both give null.
        val stateManager = (webView as HashMap<String, q0_2?>)[who]
        if (stateManager != null) {
            return stateManager.c
        }
        return null
    }

    fun findFragmentByWho(who: String): j1.u_2? {
        for (stateManager in (webView as HashMap<String, q0_2?>).values) {
            if (stateManager != null) {
                var fragment: j1.u_2? = stateManager.c
                // When the active fragment is not the one sought, its child manager's store (M.c)
                // is searched the same way, so the search descends through nested fragments and
                // returns the first match.
                if (who != stateManager.c.w) {
                    fragment = stateManager.c.M.c.findFragmentByWho(who)
                }
                if (fragment != null) {
                    return fragment
                }
            }
        }
        return null
    }

    fun getHold(route: String): Hold {
        synchronized(token!!) {
            // A missing route yields a fresh empty hold that is returned without being stored in
            // the map.
            var hold = (received as LinkedHashMap<String, Hold>)[route]
            if (hold == null) {
                hold = Hold()
            }
            return hold
        }
    }

    fun getActiveFragmentStateManagers(): ArrayList<q0_2> {
        val list = ArrayList<q0_2>()
        // Slots cleared by makeInactive are skipped here, unlike in getActiveFragments.
        for (stateManager in (webView as HashMap<String, q0_2?>).values) {
            if (stateManager != null) {
                list.add(stateManager)
            }
        }
        return list
    }

    fun getActiveFragments(): ArrayList<j1.u_2?> {
        val list = ArrayList<j1.u_2?>()
        for (stateManager in (webView as HashMap<String, q0_2?>).values) {
            if (stateManager != null) {
                list.add(stateManager.c)
                continue
            }
            // Cleared slots appear as null entries, so the list has one element per key in the
            // map.
            list.add(null)
        }
        return list
    }

    override fun x(windowIndex: Int, mediaPeriodId: e0_2?, loadEventInfo: o2.w_2, mediaLoadData: o2.b0_2) {
        if (applyStateChange(windowIndex, mediaPeriodId)) {
            (webView as h2.f_2).k(loadEventInfo, adjustTimeRange(mediaLoadData, mediaPeriodId))
        }
    }

    override fun C(windowIndex: Int, mediaPeriodId: e0_2?, loadEventInfo: o2.w_2, mediaLoadData: o2.b0_2) {
        if (applyStateChange(windowIndex, mediaPeriodId)) {
            (webView as h2.f_2).f(loadEventInfo, adjustTimeRange(mediaLoadData, mediaPeriodId))
        }
    }

    fun getFragments(): List<*> {
        val added = container as ArrayList<*>
        // An empty list returns the shared immutable empty list, without taking the lock.
        if (added.isEmpty()) {
            return Collections.EMPTY_LIST
        }
        synchronized(added) {
            // The copy is made under the same lock addFragment uses, so callers can iterate it
            // without locking.
            return ArrayList(added)
        }
    }

    companion object {
        @JvmField
        var instance: RecorderBridge? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): RecorderBridge {
            // Creation is synchronized so that only one instance is ever stored; it is built with
            // kind 0, which leaves just the deque in received.
            return instance ?: RecorderBridge(0).also { instance = it }
        }

        @JvmStatic
        fun removeExpiredEntries(time: Long, map: HashMap<Any, Long>) {
            // Keys are collected first and removed afterwards, because removing while iterating a
            // HashMap would throw a ConcurrentModificationException. An entry is expired when its
            // time is at or before the given one: with time 100, an entry of 100 is removed and
            // one of 101 kept.
            val expired = ArrayList<Any>()
            for ((key, value) in map) {
                if (value <= time) { expired.add(key) }
            }
            for (k in expired) { map.remove(k) }
        }
    }
}
