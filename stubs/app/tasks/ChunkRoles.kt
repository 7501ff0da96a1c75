// Stand-ins for background_downloader's parallel-download roles that app.tasks.ChunkEnqueueTask uses, under the
// names its callers use: TaskDispatcher = ParallelDownloadTaskWorker (enqueues the chunk tasks, keeps the task
// exception and the status store), FileProvider = Chunk (its task), TaskMetadata = TaskException,
// ErrorKind = ExceptionType, TaskStatus = TaskStatus, TaskStore = the worker's status updater.
package app.tasks

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

enum class TaskStatus {
    enqueued, running, complete, notFound, failed, canceled, waitingToRetry, paused;

    companion object {
        /** The enum's serializer: each status is written as its name. */
        fun serializer(): KSerializer<TaskStatus> = object : KSerializer<TaskStatus> {
            override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("TaskStatus", PrimitiveKind.STRING)
            override fun serialize(encoder: Encoder, value: TaskStatus) = encoder.encodeString(value.name)
            override fun deserialize(decoder: Decoder): TaskStatus = valueOf(decoder.decodeString())
        }
    }
}

enum class ErrorKind { general, fileSystem, url, connection, resume, httpResponse }

/** The task exception: [defaults] is the Kotlin default-argument mask of the call (2 = no HTTP response code). */
class TaskMetadata(@JvmField val type: ErrorKind, @JvmField val description: String, defaults: Int) {
    @JvmField
    val httpResponseCode: Int = -1
}

/** Keeps the last status the worker reported. */
class TaskStore {
    @JvmField
    var status: TaskStatus = TaskStatus.enqueued

    fun updateStatus(status: TaskStatus) {
        this.status = status
    }
}

class FileProvider(@JvmField val task: DownloadTask)

class TaskDispatcher(@JvmField val chunks: List<FileProvider>) {
    @JvmField
    var error: TaskMetadata? = null

    @JvmField
    val store = TaskStore()

    /** Tasks of the chunks handed to the downloader so far. */
    @JvmField
    val enqueued = ArrayList<DownloadTask>()

    /** Hands the chunks' tasks to the downloader; true when all were taken. */
    fun enqueueChunk(): Boolean {
        for (chunk in chunks) enqueued.add(chunk.task)
        return true
    }
}
