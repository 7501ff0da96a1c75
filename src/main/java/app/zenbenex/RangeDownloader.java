package app.zenbenex;

import app.support2.SupportUtils;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import kotlin.Pair;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * The ranged path of ResumableDownloader: one large file fetched as 8 MiB ranges (8388608 bytes)
 * by several workers, with host failover per range and a map of finished ranges so a resume
 * skips them. When the host no longer serves the same file the part starts over as one stream.
 */
public final class RangeDownloader {
    public final FileEntry target;
    public final File partFile;
    public final File metaFile;
    public final File mapFile;
    public final TaskLoader client;
    public final CacheStore policy;
    public final ModelSource hosts;
    public final SizeLimit limit;
    public final int parallelism;
    public final ListenerRegistry cancelToken;
    public final ProgressTracker progress;
    public final ByteCounter hostStats;
    public final Throttle slots;
    public final FileDigest checkpoint;
    public final EndInfo fallback;
    public final long totalSize;
    public final int partCount;
    /** The ranges of the run in progress (CallbackDispatch kind 4 records worker failures on it). */
    public volatile RangePartDownloader session;

    public RangeDownloader(FileEntry target, File partFile, File metaFile, File mapFile, TaskLoader client, CacheStore policy,
            ModelSource hosts, SizeLimit limit, int parallelism, ListenerRegistry cancelToken, ProgressTracker progress,
            ByteCounter hostStats, Throttle slots, FileDigest checkpoint, EndInfo fallback) {
        this.target = target;
        this.partFile = partFile;
        this.metaFile = metaFile;
        this.mapFile = mapFile;
        this.client = client;
        this.policy = policy;
        this.hosts = hosts;
        this.limit = limit;
        this.parallelism = parallelism;
        this.cancelToken = cancelToken;
        this.progress = progress;
        this.hostStats = hostStats;
        this.slots = slots;
        this.checkpoint = checkpoint;
        this.fallback = fallback;
        this.totalSize = target.size;
        this.partCount = (int) ((target.size + 8388607L) / 8388608L);
    }

    /** The last byte of range {@code index}; the last range ends with the file. */
    public static long rangeEnd(RangeDownloader task, int index) {
        return Math.min((index + 1) * 8388608L, task.totalSize) - 1L;
    }

    /** Reports and throws (undeclared, like the callers expect) a failure of this file's download. */
    public final void fail(String reason, Throwable cause) {
        DownloadFailedException failure = new DownloadFailedException(target.path, reason, cause);
        SupportUtils.reportDownloadError(failure, target.path, reason, cause);
        throw RangeDownloader.<RuntimeException>sneakyThrow(failure);
    }

    public final void execute() throws ZenbenexError {
        hostStats.ranged = true;
        RangePartDownloader part = new RangePartDownloader(this);
        this.session = part;
        boolean resumed = readMap(part);
        if (!resumed) {
            files.Helpers.deleteAll(partFile, metaFile, mapFile);
            checkpoint.reset();
        } else {
            Pair stored = hosts.readHostConfig(metaFile);
            if (stored != null) {
                part.validator = (String) stored.getFirst();
                part.validatorHost = (String) stored.getSecond();
            }
        }
        try {
            part.channel = FileChannel.open(partFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        } catch (IOException e) {
            fail("cannot write " + partFile.getName() + ": " + e.getMessage(), e);
        }
        long done = 0L;
        ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
        for (int i = 0; i < partCount; i++) {
            if (part.rangeDone[i]) {
                done += rangeEnd(this, i) + 1L - i * 8388608L;
            } else {
                queue.add(i);
            }
        }
        progress.setStart(done);
        // The first missing range is opened here so its validator is known before the others start.
        Integer first = (Integer) queue.poll();
        Pair opened = null;
        if (first != null) {
            int slot;
            synchronized (slots) {
                slot = slots.index;
            }
            try {
                HttpResponse response = part.openRange(slot, first * 8388608L, rangeEnd(this, first));
                String etag = ResponseChecksKt.parseEtag(response);
                if (etag != null && part.validator == null && response.statusCode == 206) {
                    hosts.writeHostFile(metaFile, etag, slot);
                    part.validator = etag;
                    part.validatorHost = hosts.hostAt(slot);
                }
                opened = new Pair(response, slot);
            } catch (DownloadFailedException e) {
                // The workers open it again, failing over to the next host as any range does.
                opened = null;
            }
        }
        int workers = first == null ? 0 : Math.max(1, Math.min(parallelism, queue.size() + 1));
        CountDownLatch latch = new CountDownLatch(workers);
        for (int w = 0; w < workers; w++) {
            Thread thread = new Thread(new DecodeWorker(w == 0 ? first : null, w == 0 ? opened : null, part, queue, this, latch), "tajweedformer-range-" + w);
            thread.setDaemon(true);
            thread.start();
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            part.cancel();
            Thread.currentThread().interrupt();
            fail("cancelled", null);
        }
        synchronized (part.lock) {
            try {
                if (part.channel != null) {
                    part.channel.close();
                }
            } catch (IOException ignored) {
            }
            part.channel = null;
        }
        if (part.restartNeeded) {
            // The host sent the whole file or another version: start over as one stream.
            files.Helpers.deleteAll(partFile, metaFile, mapFile);
            checkpoint.reset();
            fallback.invoke(null, true);
            return;
        }
        Throwable failure = (Throwable) part.failure.get();
        if (failure != null) {
            throw RangeDownloader.<RuntimeException>sneakyThrow(failure);
        }
        if (cancelToken != null && cancelToken.completed.get()) {
            fail("cancelled", null);
        }
    }

    /** Marks the ranges the map lists as done, when it describes this file with 8 MiB ranges. */
    private boolean readMap(RangePartDownloader part) {
        if (!partFile.isFile() || !mapFile.isFile()) {
            return false;
        }
        try {
            Map map = (Map) util.Helpers.parseJson(FilesKt.readText(mapFile, Charsets.UTF_8));
            if (((Number) map.get("v")).intValue() != 1 || ((Number) map.get("size")).longValue() != totalSize
                    || ((Number) map.get("range")).longValue() != 8388608L) {
                return false;
            }
            for (Object index : (List) map.get("done")) {
                int i = ((Number) index).intValue();
                if (i >= 0 && i < partCount) {
                    part.rangeDone[i] = true;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
