package app.platform

import app.zenbenex.Session
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.sync.withLock

/** Feed samples to the session while holding the bridge lock, then answer the call. */
suspend fun loadModel(onResult: MethodChannel.Result, session: Session, outcome: FloatArray) {
    try {
        // The mutex keeps pushes from overlapping a session close. Success is sent only after the
        // push completes.
        ZenbenexBridge.mutex.withLock { session.pushSamples(outcome) }
        onResult.success(null)
    } catch (e: Throwable) {
        ZenbenexBridge.reportError(onResult, e)
    }
}
