/*
 * Answers one of four bridge calls per mode: resetting the shared client, reporting cache status,
 * starting the model download, or returning model info. Each branch answers the
 * MethodChannel.Result through success, or through ZenbenexBridge.reportError when a step throws.
 * The status report is collected on the IO dispatcher. The private extensions at the end map the
 * names used here onto ModelClient, ModelBundle2 and PlayCoreLogger members.
 */
package app.platform

import app.zenbenex.CacheStatusCollector
import app.zenbenex.ModelBundle2
import app.zenbenex.ModelClient
import app.zenbenex.PlayCoreLogger
import app.zenbenex.buildLabel
import app.zenbenex.defaultContext
import app.zenbenex.version
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Answers the bridge's client and model calls; [mode] selects which one. */
suspend fun runDiagnostics(onResult: MethodChannel.Result, mode: Int) {
    // Any value other than 0, 1 or 2, including a negative one, falls to case 3, the model-info
    // query; for example, mode 7 runs case 3.
    when (mode) {
        0 -> runDiagnosticsCase(0, onResult)
        1 -> runDiagnosticsCase(1, onResult)
        2 -> runDiagnosticsCase(2, onResult)
        else -> runDiagnosticsCase(3, onResult)
    }
}

private suspend fun runDiagnosticsCase(mode: Int, onResult: MethodChannel.Result) {
    when (mode.toInt()) {
        0 -> {
            try {
                ZenbenexBridge.client.reset()
                // The cache is cleared only after reset returns; if reset throws, the cache keeps
                // its old value and the error is reported instead.
                ZenbenexBridge.cache = null
                onResult.success(null)
            } catch (e: Throwable) {
                ZenbenexBridge.reportError(onResult, e)
            }
        }
        1 -> {
            // A failure here is answered as a normal result, not through reportError, so the
            // caller gets a map rather than an error.
            val client = try {
                ZenbenexBridge.client
            } catch (e: Throwable) {
                // No client available: report that no key is present.
                onResult.success(mapOf("key" to false))
                return
            }
            try {
                // Collection runs on the IO dispatcher, and the coroutine resumes on its original
                // context before it answers.
                val report = withContext(Dispatchers.IO) {
                    CacheStatusCollector.collect(client)
                }
                // modelOnDevice comes only from buildVersion being non-null, so a null
                // buildVersion reports false even when accepted is true.
                onResult.success(
                    mapOf(
                        "key" to true,
                        "accepted" to report.accepted,
                        "reason" to report.reason,
                        "modelOnDevice" to (report.buildVersion != null),
                        "connection" to report.connection,
                        "lastError" to report.lastError,
                        "diagnose" to report.toJson(),
                    )
                )
            } catch (e: Throwable) {
                ZenbenexBridge.reportError(onResult, e)
            }
        }
        2 -> {
            try {
                // Success is sent only after prepare returns, not when the download starts.
                ZenbenexBridge.client.prepare { }
                onResult.success(null)
            } catch (e: Throwable) {
                ZenbenexBridge.reportError(onResult, e)
            }
        }
        else -> {
            try {
                val info = ZenbenexBridge.loadModelInfo()
                // A missing version becomes an empty string, while a missing calibration stays
                // null in the map.
                onResult.success(
                    mapOf(
                        "version" to (info.model.metadata.version ?: ""),
                        "build" to info.model.metadata.buildLabel(),
                        "defaultContext" to info.model.metadata.defaultContext,
                        "calibration" to info.model.calibration?.name,
                    )
                )
            } catch (e: Throwable) {
                ZenbenexBridge.reportError(onResult, e)
            }
        }
    }
}

// The names this file reads the client and the model build by: reset releases the client's model,
// prepare downloads the build (progress goes to the given callback), the build's metadata is its
// manifest and its calibration the calibration file (named by its SHA-256).
private suspend fun ModelClient.reset() = releaseModel()
/**
 * downloadWhenReady passes two progress values, which are discarded before the no-argument
 * callback is called.
 */
private suspend fun ModelClient.prepare(progress: () -> Unit) = downloadWhenReady { _, _ -> progress() }
private val ModelBundle2.metadata get() = config
private val ModelBundle2.calibration: PlayCoreLogger? get() = vocab
private val PlayCoreLogger.name: String get() = tag
