package app.zenbenex

import ai.quaroren.tajweedformer.core.ModelInstaller
import android.os.Build

/**
 * Kind 0: why the signed config's accel_deny rules keep the NPU off for this build's revision on
 * this device (OS build, model) and SoC, or null when no rule matches.
 */
class AccelDenyCheck(
    private val client: ModelClient,
    private val installer: ModelInstaller,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(soc: Any?): Any? = when (kind) {
        0 -> client.runtime.accelerationDenyReason("npu", installer.build.description, client.config.osName, Build.MODEL, soc as String)
        else -> throw IllegalStateException("no check of kind $kind")
    }
}
