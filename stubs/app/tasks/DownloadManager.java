// Stand-in for background_downloader's HoldingQueue, under the name its callers use: the queue of waiting tasks,
// the wake-up channel, the lock and the running counts (overall, per task type, per host) with their limits.
package app.tasks;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public class DownloadManager {
    public final Channel wakeups = ChannelKt.Channel(Channel.UNLIMITED, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
    public final Mutex queueLock = MutexKt.Mutex(false);
    public final PriorityQueue<DelayedRetrier> queue = new PriorityQueue<>(Comparator.comparingLong(r -> r.delayMillis));
    public final AtomicInteger runningCount = new AtomicInteger();
    public final ConcurrentHashMap<String, AtomicInteger> runningByType = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, AtomicInteger> runningByHost = new ConcurrentHashMap<>();
    public int maxRunning = 1 << 20;
    public int maxPerType = 1 << 20;
    public int maxPerHost = 1 << 20;

    /** Wakes the drain loop so it starts what the limits allow. */
    public void flush() {
        kotlinx.coroutines.channels.ChannelsKt.trySendBlocking(wakeups, kotlin.Unit.INSTANCE);
    }

    /** Counts one running task as finished and wakes the drain loop. */
    public void finish() {
        runningCount.decrementAndGet();
        flush();
    }
}
