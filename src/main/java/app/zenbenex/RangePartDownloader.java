/*
 * Downloads one part file as fixed 8 MiB ranges over HTTP Range requests, possibly from several
 * threads. Each range is written at its own offset through the shared channel, marked in
 * rangeDone, and saved to a JSON map file so that finished ranges survive a restart. contiguousEnd
 * then moves the task checkpoint forward. When a request fails or returns bad data, the host is
 * reported to task.hosts and the range waits on task.slots for another slot, resuming from the
 * byte it reached. cancel is the one shared stop path: it sets the flag, signals abortSignal,
 * aborts open responses and closes the channel under lock.
 */
package app.zenbenex;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.spi.AbstractInterruptibleChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import app.support2.SupportUtils;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import events.EventBridge;
import unnamed.Helpers;


public final class RangePartDownloader {
    /**
     * Owner of the shared download state read here: partCount, totalSize, hosts, slots, progress,
     * checkpoint, partFile and mapFile.
     */
    public final RangeDownloader task;

    // value sent as If-Range; only valid for the host in validatorHost
    public volatile String validator;

    /**
     * Host the validator was taken from; If-Range is sent, and the ETag is checked, only when the
     * slot currently points at this host.
     */
    public volatile String validatorHost;

    /**
     * Volatile and set to null by cancel, so write sees a closed channel as a cancellation.
     */
    public volatile FileChannel channel;

    // set when the server no longer serves the same file, so the part must start over
    public volatile boolean restartNeeded;

    public boolean started;

    public boolean finished;

    /**
     * Guards rangeDone, saveMap, contiguousEnd and the closing of channel, so the map is never
     * written while cancel closes the channel.
     */
    public final Object lock = new Object();

    /**
     * One flag per range: index i covers bytes i*8388608 up to rangeEnd(i), both ends inclusive.
     */
    public final boolean[] rangeDone;

    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public final AtomicReference failure = new AtomicReference(null);

    /**
     * Passed to fetchWithRetry and notified by cancel, so an attempt still connecting can be
     * aborted.
     */
    public final ListenerRegistry abortSignal = new ListenerRegistry();

    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    /**
     * Responses currently being read, held in a concurrent set so cancel on another thread can
     * abort them.
     */
    public final Set openResponses = Collections.newSetFromMap(new ConcurrentHashMap());

    public RangePartDownloader(RangeDownloader rangeDownloader) {
        this.task = rangeDownloader;
        this.rangeDone = new boolean[rangeDownloader.partCount];
    }

    // Downloads one range of the part file, switching to another host when a request fails.
    public final void downloadRange(int index, Pair resumed, byte[] buffer) {
        try {
            long end = RangeDownloader.rangeEnd(task, index);
            // With 8388608 bytes per range, index 2 starts at byte 16777216. end is inclusive,
            // which is why the read loop runs while position <= end.
            long start = index * 8388608L;
            HttpResponse response = resumed != null ? (HttpResponse) resumed.getFirst() : null;
            int resumedSlot = resumed != null ? ((Number) resumed.getSecond()).intValue() : 0;
            long position = start;
            while (true) {
                // The cancel token is checked at the start of every attempt, so cancelling the
                // whole task stops every range at its next retry.
                ListenerRegistry token = task.cancelToken;
                if (token != null && token.completed.get()) {
                    cancel();
                }
                if (cancelled.get()) {
                    if (response != null) {
                        response.close();
                    }
                    throw new CancelledException();
                }
                int slot;
                // A resumed response keeps the slot it was opened on; otherwise the current slot
                // index is read under the Throttle monitor.
                if (response != null) {
                    slot = resumedSlot;
                } else {
                    Throttle slots = task.slots;
                    synchronized (slots) {
                        slot = slots.index;
                    }
                }
                if (response == null) {
                    try {
                        response = openRange(slot, position, end);
                    } catch (DownloadFailedException downloadError) {
                        // An IOException cause after cancel comes from the abort itself, so it is
                        // reported as a cancellation, not a download error.
                        if (cancelled.get() && downloadError.getCause() instanceof IOException) {
                            throw new CancelledException();
                        }
                        if (!cancelled.get()) {
                            FailureKind kind = FailureKind.DEFAULT;
                            // Retryable errors are recorded against the slot, and the loop then
                            // waits in awaitSlot for a usable slot. false means none is left and
                            // the original error is rethrown; continue opens a new request.
                            if (EventBridge.isRetryable(downloadError, task.hosts.hasMultipleHosts())) {
                                task.hosts.onDownloadError(slot, downloadError);
                                if (!task.slots.awaitSlot(slot, new RetryCallback(this, 2))) {
                                    throw downloadError;
                                }
                                continue;
                            }
                        }
                        // Non-retryable errors are reported as a failure unless the range was
                        // cancelled, so a cancel is not blamed on the host.
                        if (!cancelled.get()) {
                            task.hosts.reportFailure(slot, downloadError);
                        }
                        throw downloadError;
                    }
                }
                String mismatch;
                IOException readError = null;
                try {
                    // Registered before any read so cancel can abort this response; the catch
                    // below and the normal path both remove it again.
                    openResponses.add(response);
                    checkCancelled();
                    int status = response.statusCode;
                    if (status == 200) {
                        // the server ignored the range and sends the whole file
                        restartNeeded = true;
                        cancel();
                        throw new CancelledException();
                    }
                    // A status other than 200 or 206, for example 416, fails the whole task
                    // without touching the part file.
                    if (status != 206) {
                        cancel();
                        task.fail("HTTP " + response.statusCode + " for bytes " + position + "-" + end + " of "
                                + task.totalSize + "; nothing on the device was changed", null);
                        throw null;
                    }
                    kotlin.text.Regex pattern = ResponseChecksKt.BYTES_RANGE_PATTERN;
                    long totalSize = task.totalSize;
                    // Returns null when the Content-Range matches position..end of totalSize, or
                    // otherwise a description of the mismatch.
                    mismatch = ResponseChecksKt.checkPartialRange(response, position, end, totalSize);
                    // Only a validator from the same host is compared. A different ETag there
                    // means the file changed, so the part must start over.
                    if (mismatch == null && Intrinsics.areEqual(validatorHost, task.hosts.hostAt(slot))
                            && !Intrinsics.areEqual(ResponseChecksKt.parseEtag(response), this.validator)) {
                        restartNeeded = true;
                        cancel();
                        throw new CancelledException();
                    }
                    // Each read is capped at the bytes left in the range. With a 65536-byte buffer
                    // and 1000 bytes left, at most 1000 are read, so no bytes of the next range
                    // are written.
                    while (mismatch == null && position <= end) {
                        checkCancelled();
                        int read;
                        try {
                            read = response.body.read(buffer, 0, (int) Math.min((long) buffer.length, end - position + 1L));
                        } catch (IOException ioException) {
                            readError = ioException;
                            if (cancelled.get()) {
                                throw new CancelledException();
                            }
                            break;
                        }
                        if (read < 0) {
                            break;
                        }
                        write(buffer, read, position);
                        position += read;
                        task.hostStats.addBytes(response, read);
                        ProgressTracker progress = task.progress;
                        // bytesDone is shared by all ranges. The unlocked check against
                        // lastNotified avoids entering the synchronized notifyProgress on most
                        // reads.
                        long reported = progress.bytesDone.addAndGet(read);
                        if (reported - progress.lastNotified >= 262144L) {
                            progress.notifyProgress(reported, false);
                        }
                    }
                } catch (Throwable thrown) {
                    openResponses.remove(response);
                    response.close();
                    throw thrown;
                }
                openResponses.remove(response);
                response.close();
                if (position > end) {
                    // The channel is forced to disk before the range is marked and the map saved,
                    // so the map never lists bytes that only sit in a cache. Nothing is marked
                    // once cancelled.
                    synchronized (lock) {
                        if (!cancelled.get()) {
                            try {
                                FileChannel fileChannel = this.channel;
                                if (fileChannel != null) {
                                    fileChannel.force(false);
                                }
                                rangeDone[index] = true;
                                saveMap();
                            } catch (IOException ioException) {
                                if (!cancelled.get()) {
                                    cancel();
                                    task.fail("cannot keep the map of " + task.partFile.getName() + ": "
                                            + ioException.getMessage(), ioException);
                                    throw null;
                                }
                            }
                        }
                    }
                    long contiguous;
                    // contiguousEnd reads rangeDone, so it runs under the same lock as the
                    // writers; a cancelled part reports 0 and leaves the checkpoint alone.
                    synchronized (lock) {
                        if (cancelled.get()) {
                            contiguous = 0L;
                        } else {
                            contiguous = contiguousEnd();
                        }
                    }
                    if (contiguous > 0L) {
                        task.checkpoint.advanceTo(contiguous);
                    }
                    return;
                }
                // A Content-Range mismatch counts as an invalid answer from this host: it is
                // reported, and the range waits for another slot with RetryCallback kind 0.
                if (mismatch != null) {
                    ModelSource hosts = task.hosts;
                    kotlin.text.Regex pattern = ResponseChecksKt.BYTES_RANGE_PATTERN;
                    hosts.onDownloadError(slot, ResponseChecksKt.invalidAnswer(task.target.path, mismatch, null));
                    if (!task.slots.awaitSlot(slot, new RetryCallback(this, 0))) {
                        throw ResponseChecksKt.invalidAnswer(task.target.path, mismatch, null);
                    }
                } else {
                    IOException cause;
                    // Without a read error the stream just ended early, so an IOException naming
                    // the reached byte stands in as the cause for the report and the retry.
                    if (readError == null) {
                        cause = new IOException("the answer ended at byte " + position);
                    } else {
                        cause = readError;
                    }
                    ModelSource hosts = task.hosts;
                    DownloadFailedException downloadError = new DownloadFailedException(task.target.path, "network", cause);
                    SupportUtils.reportDownloadError(downloadError, task.target.path, "network", cause);
                    hosts.onDownloadError(slot, downloadError);
                    if (!task.slots.awaitSlot(slot, new RetryCallback(this, 1))) {
                        task.fail("network: the connection ended at byte " + position + " of the range " + index + " ("
                                + start + "-" + end + "); the part and its map are kept for a resume",
                                readError == null ? new IOException("the answer ended at byte " + position) : readError);
                        throw null;
                    }
                }
                // position is not reset, so the next request asks only for the bytes of this range
                // not yet written.
                resumedSlot = 0;
                response = null;
            }
        } catch (Throwable thrown) {
            // Checked exceptions leave through rethrow unchanged, so callers see the original
            // exception type.
            throw rethrow(thrown);
        }
    }

    public final void cancel() {
        // The flag is set first so that threads whose IO fails because of the steps below treat
        // the failure as a cancellation.
        this.cancelled.set(true);
        try {
            // Each step's exceptions are swallowed so that a failure in one step does not skip the
            // later ones.
            this.abortSignal.notifyListeners();
        } catch (Exception ignored) {
        }
        try {
            // Each open response is aborted through onRead, or through onClose when onRead is
            // null, which unblocks threads waiting in body.read.
            for (HttpResponse httpResponse : (Set<HttpResponse>) this.openResponses) {
                try {
                    try {
                        kotlin.jvm.functions.Function0 abort = httpResponse.onRead;
                        if (abort == null) {
                            abort = httpResponse.onClose;
                        }
                        abort.invoke();
                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        // The channel is closed and cleared under lock, so it cannot close in the middle of a
        // range's force and saveMap.
        synchronized (this.lock) {
            try {
                AbstractInterruptibleChannel openChannel = this.channel;
                if (openChannel != null) {
                    openChannel.close();
                }
            } catch (IOException ignored) {
            }
            this.channel = null;
        }
    }

    // End (exclusive) of the ranges finished without a gap from the start.
    public final long contiguousEnd() {
        int count = 0;
        // Counts finished ranges from index 0 up to the first gap. With ranges 0 and 1 done and 2
        // not, count is 2 and the result is rangeEnd(1) + 1, that is 16777216 when range 1 is
        // full.
        while (count < task.partCount && rangeDone[count]) {
            count++;
        }
        if (count == 0) {
            return 0L;
        }
        return RangeDownloader.rangeEnd(task, count - 1) + 1L;
    }

    public final HttpResponse openRange(int slot, long from, long to) throws DownloadFailedException {
        HashMap headers = new HashMap();
        // Asking for identity encoding keeps the body bytes equal to file bytes, so the offsets in
        // Range stay valid.
        headers.put("Accept-Encoding", "identity");
        // Both ends of an HTTP byte range are inclusive, so bytes=0-8388607 asks for exactly one 8
        // MiB range.
        headers.put("Range", "bytes=" + from + "-" + to);
        String ifRange = this.validator;
        if (ifRange != null) {
            // A validator from another host is dropped, because that host's ETag need not match
            // it.
            if (!Intrinsics.areEqual(validatorHost, task.hosts.hostAt(slot))) {
                ifRange = null;
            }
            if (ifRange != null) {
                headers.put("If-Range", ifRange);
            }
        }
        HttpResponse response = SupportUtils.fetchWithRetry(task.client, task.hosts.urlFor(task.target.path, slot),
                task.target.path, headers, task.policy, kotlin.collections.ArraysKt.toSet(new Integer[]{200, 206, 416}), this.abortSignal,
                task.hosts.startDownload(task.target.path, slot));
        // Makes sure the answering host has a byte counter before the read loop adds to it through
        // hostStats.addBytes.
        task.hostStats.bytesByUrl.computeIfAbsent(response.host, new CounterFactory(0));
        return response;
    }

    public final void checkCancelled() {
        ListenerRegistry token = task.cancelToken;
        if (token != null && token.completed.get()) {
            cancel();
        }
        if (cancelled.get()) {
            throw new CancelledException();
        }
    }

    public final void write(byte[] buffer, int length, long position) {
        FileChannel fileChannel = this.channel;
        if (fileChannel == null) {
            throw new CancelledException();
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, length);
        try {
            // A positional write may take fewer bytes than offered, so it loops and moves the
            // local position by each written count until the buffer is drained.
            while (byteBuffer.hasRemaining()) {
                position += (long) fileChannel.write(byteBuffer, position);
            }
        } catch (IOException ioException) {
            // A write failing after cancel comes from the closed channel and becomes a
            // cancellation. Any other failure cancels the part and fails the task.
            if (cancelled.get()) {
                throw new CancelledException();
            }
            cancel();
            task.fail("cannot write " + task.partFile.getName() + ": " + ioException.getMessage(), ioException);
            throw null;
        }
    }

    // Writes the list of finished ranges next to the map file, then moves it over the map.
    public final void saveMap() throws IOException {
        File mapFile = task.mapFile;
        File tmpFile = new File(Helpers.concat(mapFile.getPath(), ".tmp"));
        Pair version = new Pair("v", 1);
        Pair size = new Pair("size", task.totalSize);
        Pair range = new Pair("range", 8388608L);
        // Lists the indices of finished ranges. With partCount 3 and ranges 0 and 2 done, done is
        // [0, 2].
        kotlin.ranges.IntRange indices = kotlin.ranges.RangesKt.until(0, task.partCount);
        ArrayList done = new ArrayList();
        Iterator iterator = indices.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (rangeDone[((Number) element).intValue()]) {
                done.add(element);
            }
        }
        // The map records its format version, the total size and the range length along with done,
        // so a reader can tell whether it still fits the part file.
        FilesKt.writeText(tmpFile, util.Helpers.toJson(MapsKt.mapOf(version, size, range, new Pair("done", done))), kotlin.text.Charsets.UTF_8);
        try {
            Files.move(tmpFile.toPath(), mapFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // When the file system cannot move atomically, a plain replacing move is tried
            // instead.
            Files.move(tmpFile.toPath(), mapFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
