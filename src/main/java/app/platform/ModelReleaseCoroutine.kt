package app.platform

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.sync.withLock

/** Close the current session under the bridge lock, wait for its job, then forget it. */
suspend fun releaseModel(onResult: MethodChannel.Result) {
    try {
        // Closing under the mutex waits for any push in progress.
        ZenbenexBridge.mutex.withLock {
            ZenbenexBridge.session?.close()
        }
    } catch (e: Throwable) {
        // A failed close does not stop the release.
    }
    // The session is cleared only after its job ends, and success is sent even if close failed.
    ZenbenexBridge.sessionJob?.join()
    ZenbenexBridge.session = null
    onResult.success(null)
}
