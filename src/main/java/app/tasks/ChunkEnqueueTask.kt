/*
 * Runs one of two jobs: enqueue a chunk and mark the task failed if the dispatcher refuses, or
 * read an outcome with backoff on error.
 */
package app.tasks

import android.util.Log
import app.coroutines.Failure
import app.coroutines.Outcome
import app.coroutines.ResultProducer

/**
 * Each constructor fills only its own method's fields; calling the other method makes `!!` throw
 * NullPointerException.
 */
class ChunkEnqueueTask private constructor(
    private val dispatcher: TaskDispatcher?,
    private val fileProvider: FileProvider?,
    private val producer: ResultProducer?
) {
    constructor(dispatcher: TaskDispatcher, fileProvider: FileProvider) : this(dispatcher, fileProvider, null)

    constructor(producer: ResultProducer) : this(null, null, producer)

    suspend fun enqueue() {
        val task = fileProvider!!.task
        if (!dispatcher!!.enqueueChunk()) {
            Log.i("TaskRunner", "Failed to enqueue chunk task with id ${task.id}")
            val message = "Failed to enqueue chunk task with id ${task.id}"
            dispatcher.error = TaskMetadata(ErrorKind.general, message, 2)
            dispatcher.store.updateStatus(TaskStatus.failed)
        }
    }

    suspend operator fun invoke(): Pair<Outcome, Boolean> {
        try {
            return Pair(producer!!.readOutcome(true), true)
        } catch (e: Throwable) {
            // Any throwable becomes a Failure carrying the next backoff delay; the Boolean is true
            // either way.
            val delayMillis = producer!!.backoff().nextDelay()
            return Pair(Failure(e, delayMillis), true)
        }
    }
}
