package app.platform

import android.app.Activity
import android.content.Context
import app.zenbenex.ZenbenexError
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * State shared by the tajweedformer channels: the app context, the event sink of
 * com.obbelor.quran/tajweedformer/events, the open recognition session and its jobs.
 */
object ZenbenexBridge {
    @JvmField
    var appContext: Context? = null

    @JvmField
    var activityRef: WeakReference<Activity>? = null

    /** Scope of the channel's calls and of the jobs that forward a session's output. */
    @JvmField
    val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Serialises pushes and closes of the session. */
    @JvmField
    val mutex: Mutex = Mutex()

    /** The events sink; null while no listener is attached. */
    @JvmField
    @Volatile
    var scope: EventChannel.EventSink? = null

    /** Settled segment count already sent in chunk events. */
    @JvmField
    @Volatile
    var any: Int = 0

    @JvmField
    @Volatile
    var position: Int = 0

    @JvmField
    @Volatile
    var sessionJob: Job? = null

    @JvmField
    @Volatile
    var secondaryJob: Job? = null

    /** Readies the bridge for a new recognizer: chunk events start again from the first segment. */
    @JvmStatic
    fun prepare() {
        any = 0
    }

    /** Answers a failed call with the error's code (its ZenbenexError code, else "error") and message. */
    @JvmStatic
    fun reportError(result: MethodChannel.Result, e: Throwable) {
        result.error((e as? ZenbenexError)?.code ?: "error", e.message ?: e.toString(), null)
    }

    /**
     * Serves the methods of com.obbelor.quran/tajweedformer, each by the handler that the app's
     * files hold for it. The Dart side is not among them, so these names are the project's own.
     */
    @JvmStatic
    fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "start" -> coroutineScope.launch { app.zenbenex.ModelLoadTask2(call, result, 2).run() }
            "push" -> {
                val open = session
                if (open == null) {
                    result.error("session_closed", "no recognizer is open", null)
                } else {
                    val samples = (call.argument<List<Number>>("samples") ?: emptyList()).map { it.toFloat() }
                    coroutineScope.launch { loadModel(result, open, samples.toFloatArray()) }
                }
            }
            "stop" -> coroutineScope.launch { releaseModel(result) }
            "reset" -> coroutineScope.launch { runDiagnostics(result, 0) }
            "status" -> coroutineScope.launch { runDiagnostics(result, 1) }
            "prepare" -> coroutineScope.launch { runDiagnostics(result, 2) }
            "modelInfo" -> coroutineScope.launch { runDiagnostics(result, 3) }
            "download" -> coroutineScope.launch {
                try {
                    @Suppress("UNCHECKED_CAST")
                    client.downloadWhenReady(LambdaDispatcher(0) as (Long, Long) -> Unit)
                    result.success(null)
                } catch (e: Throwable) {
                    reportError(result, e)
                }
            }
            else -> result.notImplemented()
        }
    }
}
