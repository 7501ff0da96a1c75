/*
 * Provides three suspend helpers: one starts an audio session on the IO dispatcher, one checks a
 * download task and either starts it at once or places it in a holding queue, and one copies one
 * flow of an array into a shared channel. enqueueDownload reads a positional argument list and
 * returns whether the task was accepted. collectFlow shares a counter with its sibling collectors
 * so that the channel closes only once.
 */
package app.zenbenex

import ai.quaroren.tajweedformer.core.StatusHolder
import app.audio.AudioLoader
import app.channel.TaskArguments
import app.filepicker.AppServices
import app.flow.ChannelCollector
import app.tasks.BackgroundDownloader
import app.tasks.DelayedRetrier
import app.tasks.DownloadTask
import app.tasks.TaskMeta
import app.tasks.TaskStatus
import app.tasks.startWorkerTask
import app.util.AppUtils
import android.util.Log
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

suspend fun openSession(holder: StatusHolder, engine: AcceleratedEngine, mode: Int, loader: AudioLoader) = withContext(Dispatchers.IO) {
    holder.status = Status.RUNNING; holder.progress = 0
    val path = Paths.get(holder.audioPath)
    val audio = loader.load(path)
    engine.run(audio, BaseRate.Rate8k.rate, mode)
}

suspend fun enqueueDownload(downloader: BackgroundDownloader, args: TaskArguments): Boolean {
    // Index 0 holds the DownloadTask JSON and index 1 a nullable string. Indices 2 to 4 (status,
    // file size, subdirectory) are read only when the list has exactly five entries.
    val v = args.values as List<*>
    val dTask = Json.decodeFromString(DownloadTask.serializer(), v[0] as String)
    val tString = v[1] as String?
    val newTaskMeta: TaskMeta? =
        if (v.size == 5) {   // DownloadTask has accompanying TaskMeta
            val status = v[2] as String
            // The file size may arrive as a Long or an Int, and an Int is widened, so 1024 becomes
            // 1024L.
            val fileSize = (v[3] as? Long) ?: (v[3] as Int).toLong()
            val subDirectoryPath = v[4] as String?
            TaskMeta(dTask, status, fileSize, subDirectoryPath)
        } else {
            null // No TaskMeta accompanying this task
        }
    // Both checks must pass before anything is scheduled. A malformed URL, or a bad percent escape
    // such as "%zz", returns false.
    try {
        URL(dTask.url) // throws if the url is malformed
        URLDecoder.decode(dTask.url, "UTF-8")
    } catch (e: MalformedURLException) {
        Log.i("BackgroundDownloader", "MalformedURLException for taskId ${dTask.taskId}")
        return false
    } catch (e: IllegalArgumentException) {
        Log.i("BackgroundDownloader", "Could not url-decode url for taskId ${dTask.taskId}")
        return false
    }
    val applicationContext = downloader.applicationContext
    // With no holding queue the task starts at once and that call's result is returned. Otherwise
    // the task is queued, reported as enqueued, and true is returned.
    return if (BackgroundDownloader.holdingQueue == null) {
        // start immediately
        startWorkerTask(applicationContext, dTask, tString, newTaskMeta, downloader)
    } else {
        // post to the HoldingQueue
        Log.i("BackgroundDownloader", "Enqueueing task with id ${dTask.taskId} to the HoldingQueue")
        BackgroundDownloader.holdingQueue?.enqueue(DelayedRetrier(applicationContext, dTask, tString, newTaskMeta, downloader))
        AppServices.runSyncJob(
            dTask,
            TaskStatus.enqueued,
            AppUtils.getAppPreferences(applicationContext),
            context = applicationContext
        )
        true
    }
}

private suspend fun <T> collectFlow(
    flows: Array<Flow<T>>,
    index: Int,
    remaining: AtomicInteger,
    channel: SendChannel<T>
) {
    try {
        flows[index].collect(ChannelCollector(channel, index))
    } finally {
        // finally also runs on failure or cancellation. The counter must start at the number of
        // flows, so with 3 flows only the third collector to finish closes the channel.
        if (remaining.decrementAndGet() == 0) channel.close()
    }
}
