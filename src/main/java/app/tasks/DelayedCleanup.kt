/*
 * Mode 0 flushes the download manager at once; any other mode waits ten seconds, then calls
 * finish.
 */
package app.tasks

import kotlinx.coroutines.delay

class DelayedCleanup(
    private val runner: DownloadManager,
    private val mode: Int
) {
    suspend fun run() {
        when (mode) {
            0 -> {
                runner.flush()
            }
            else -> {
                delay(10_000L)
                runner.finish()
            }
        }
    }
}
