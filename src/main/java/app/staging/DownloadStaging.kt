package app.staging

import ai.quaroren.tajweedformer.core.ModelInstaller
import app.zenbenex.IoFunctions

/**
 * The accelerated recitation program waiting for the core: [pending] is the installer whose
 * recited index is still to be loaded, [done] whether it was. [schedule] loads it on a
 * background thread (IoFunctions.RECITED_INDEX); a failure leaves it not done.
 */
class DownloadStaging(@JvmField val kind: Int) {
    @JvmField
    val lock = Any()

    @JvmField
    var pending: ModelInstaller? = null

    @JvmField
    var done = false

    fun schedule() {
        val thread = Thread({
            val installer = synchronized(lock) { if (done) null else pending } ?: return@Thread
            try {
                IoFunctions.RECITED_INDEX.invoke(installer)
            } catch (e: Exception) {
                return@Thread
            }
            // Only the installer still staged is marked done.
            synchronized(lock) {
                if (pending === installer) {
                    done = true
                }
            }
        }, "zenbenex-staging")
        thread.isDaemon = true
        thread.start()
    }
}
