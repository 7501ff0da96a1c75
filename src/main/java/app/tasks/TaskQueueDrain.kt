package app.tasks

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.withLock

class TaskQueueDrain(private val runner: DownloadManager) {

    suspend fun run() {
        // Every signal on the channel starts one pass over the pending queue.
        for (signal in runner.wakeups) {
            // Holding queueLock keeps the count checks, dequeues and increments of one pass
            // together for all holders of the lock.
            runner.queueLock.withLock {
                val toRetryLater = mutableListOf<DelayedRetrier>()

                // Start queued tasks while the global, per-type and per-host limits allow;
                // the ones that don't fit go back into the queue afterwards.
                while ((runner.runningCount.get() < runner.maxRunning) && runner.queue.isNotEmpty()) {
                    val next = runner.queue.poll() ?: break
                    val t = next.task
                    val type = t.typeKey()
                    val host = t.host

                    // A type or host with no counter yet counts as zero running tasks.
                    val currentTypeCount = runner.runningByType[type]?.get() ?: 0
                    val currentHostCount = runner.runningByHost[host]?.get() ?: 0

                    val canRunTask =
                        (currentTypeCount < runner.maxPerType) &&
                            (currentHostCount < runner.maxPerHost)

                    if (canRunTask) {
                        runner.runningCount.incrementAndGet()
                        runner.runningByType.computeIfAbsent(type) { AtomicInteger(0) }.incrementAndGet()
                        runner.runningByHost.computeIfAbsent(host) { AtomicInteger(0) }.incrementAndGet()
                        next.delayBy(0)
                    } else {
                        toRetryLater.add(next)
                    }
                }

                // Skipped tasks are re-added only after the loop, so poll cannot hand them back
                // during the same pass.
                runner.queue.addAll(toRetryLater)
            }
        }
    }
}
