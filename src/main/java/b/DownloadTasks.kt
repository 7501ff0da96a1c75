package b

import ai.quaroren.tajweedformer.core.CallbackDispatch
import app.zenbenex.FileEntry
import app.zenbenex.ListenerRegistry
import app.zenbenex.ResumableDownloader
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference

/**
 * The files of one download, shared by [n] workers: each worker takes the next file from [queue]
 * until it is empty, a download fails or the downloads are cancelled. The first failure is kept
 * in [error] and stops the others.
 */
class DownloadTasks(
    private val resolver: ResumableDownloader,
    files: List<FileEntry>,
    cancel: ListenerRegistry?,
    private val progress: CallbackDispatch?,
    private val revision: String?,
) {
    @JvmField
    val queue = ConcurrentLinkedQueue(files)

    @JvmField
    val n = minOf(files.size, MAX_WORKERS)

    @JvmField
    val error = AtomicReference<Throwable?>()

    /** Closed and completed when the downloads stop; the downloader reads it as cancelled. */
    @JvmField
    val stop = ListenerRegistry()

    /** Worker [i]: downloads files from the queue until it is empty or the downloads stop. */
    fun task(i: Int) {
        while (!stop.closed && error.get() == null) {
            val entry = queue.poll() ?: return
            try {
                resolver.download(entry, stop, progress, revision, null)
            } catch (e: Throwable) {
                if (error.compareAndSet(null, e)) {
                    cancel()
                }
                return
            }
        }
    }

    /** Stops the workers; files not started stay in [queue]. */
    fun cancel() {
        stop.closed = true
        stop.notifyListeners()
    }

    companion object {
        const val MAX_WORKERS = 4
    }
}
