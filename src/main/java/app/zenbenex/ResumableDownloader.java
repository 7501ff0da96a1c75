/*
 * Fetches files listed in a manifest into a cache directory, checks them against a SHA-256 hash
 * and moves them to their final path. download takes a per-path lock, skips files already recorded
 * as verified, runs downloadFile, and reports the result to the host health state and to
 * registered observers. downloadFile picks one of two layouts: a single stream through
 * downloadWithRetries, fetchPart and writeResponse, or a RangeDownloader for large files. Bytes go
 * into a ".part" file, with the validator and host index in ".part.v" and range state in
 * ".part.ranges". A shared FileDigest hashes bytes as they stream in, so the final check only
 * reads the bytes it has not yet seen.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CallbackDispatch;
import ai.quaroren.tajweedformer.core.FailoverEvent;
import errors.ErrorDetails;
import events.EventBridge;
import files.Helpers;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import kotlin.jvm.internal.Intrinsics;
import app.zenbenex.CacheStore;
import app.cloud.ErrorCause;
import app.cloud.ErrorClassifier;
import app.cloud.RouteManager;
import app.cloud.Transfer;
import app.cloud.DailyStore;
import sharing.HostSignal;
import app.support2.SupportUtils;
import app.util.AppUtils;
import validation.Integrity;
import verification.Cache;

public final class ResumableDownloader {
    /**
     * One lock object per absolute target path, so two threads that download the same file run one
     * after the other. Nothing here removes entries, so the map grows by one entry for each
     * distinct target.
     */
    public static final ConcurrentHashMap downloadLocks = new ConcurrentHashMap<>();
    /**
     * Failure reasons that still count as use of the host when download treats the error as not
     * retryable.
     */
    public static final Set transientErrors = kotlin.collections.ArraysKt.toSet(new String[]{"refused", "rate_limited"});
    public final File cacheDir;
    public final TaskLoader transport;
    public final CacheStore client;
    /**
     * Size limit and range layout: files up to its byte count use one stream, and larger ones use
     * RangeDownloader with its part count.
     */
    public final SizeLimit ranges;
    public final StorageQuota retryPolicy;
    /**
     * Record of verified files, kept in ".verified.json" under the cache directory; isComplete
     * reads it and downloadFile writes to it after a hash match.
     */
    public final Cache verifiedStore;
    public final android.support.v4.media.session.v_2 sessions;

    public ResumableDownloader(File file, String str, TaskLoader taskLoader, CacheStore modelSourceFactory2, SizeLimit sizeLimit, StorageQuota storageQuota, android.support.v4.media.session.v_2 sessions) {
        this.cacheDir = file;
        this.transport = taskLoader;
        this.client = modelSourceFactory2;
        this.ranges = sizeLimit;
        this.retryPolicy = storageQuota;
        this.verifiedStore = new Cache(new File(file, ".verified.json"));
        this.sessions = sessions;
        // The second argument must end in "/", or construction fails with IllegalArgumentException
        // after the fields have been set.
        if (!kotlin.text.StringsKt.endsWith(str, "/", false)) {
            throw new IllegalArgumentException("baseUrl must end in /");
        }
    }

    /** Writes one HTTP answer into the part file: 200 restarts it, 206 appends to it, 416 drops it. */
    public static void writeResponse(ModelBundle downloadState, HttpResponse httpResponse, long j, String str, int i) throws IOException, ZenbenexError {
        // The 200 branch restarts the file from byte 0. The 206 branch appends from byte j and
        // needs the same version as the stored validator str. The 416 branch removes the part so
        // that the next attempt starts fresh. Any other status fails at once.
        FileEntry fileEntry = downloadState.entry;
        File file2 = downloadState.partFile;
        File file3 = downloadState.metadataFile;
        ModelSource modelSource = downloadState.source;
        try {
            String parseEtag = ResponseChecksKt.parseEtag(httpResponse);
            int i2 = httpResponse.statusCode;
            if (i2 == 200) {
                String responseError2 = ResponseChecksKt.checkFullLength(httpResponse, fileEntry.size);
                if (responseError2 != null) {
                    fail(fileEntry, responseError2);
                    // fail always throws, so the throw null after it is never reached; the same
                    // holds after every call to failDownload.
                    throw null;
                }
                boolean exists2 = file2.exists();
                // An existing part is kept until the new body is complete.
                File file4 = exists2 ? new File(file2.getPath() + ".new") : file2;
                if (!exists2) {
                    // The validator and host index are stored before streaming, so an interrupted
                    // first download can later be resumed with If-Range.
                    if (parseEtag != null) {
                        modelSource.writeHostFile(file3, parseEtag, i);
                    } else {
                        file3.delete();
                    }
                }
                // A full answer resets the progress start to 0, even if an earlier part existed.
                downloadState.progress.setStart(0L);
                FileDigest fileDigest;
                if (exists2) {
                    // A separate digest for the sidecar file leaves the shared digest intact until
                    // the new body has fully replaced the old part.
                    fileDigest = new FileDigest(file4);
                } else {
                    fileDigest = downloadState.digest;
                    fileDigest.reset();
                }
                long copyBody2;
                boolean z2;
                try {
                    FileOutputStream fileOutputStream3;
                    try {
                        fileOutputStream3 = new FileOutputStream(file4, false);
                    } catch (IOException e) {
                        throw new IoFailure(e.getMessage(), e);
                    }
                    try {
                        copyBody2 = copyBody(downloadState, httpResponse, fileOutputStream3, fileEntry.size, fileDigest);
                        // copyBody reads at most size bytes, so one more byte from the body means
                        // the server sent too much. For a size of 1000 and a 1001-byte body, the
                        // copy stops at 1000 and this read returns the extra byte.
                        if (copyBody2 == fileEntry.size) {
                            try {
                                z2 = httpResponse.body.read() >= 0;
                            } catch (IOException e) {
                                z2 = false;
                            }
                        } else {
                            z2 = false;
                        }
                    } catch (Throwable th) {
                        kotlin.io.CloseableKt.closeFinally(fileOutputStream3, th);
                        throw th;
                    }
                    fileOutputStream3.close();
                } catch (IOException e4) {
                    // A failure while writing the sidecar deletes only the sidecar, so the earlier
                    // part is still there for a resume.
                    if (exists2) {
                        file4.delete();
                    }
                    failDownload(fileEntry, "network: " + e4.getMessage(), e4);
                    throw null;
                } catch (ZenbenexError e3) {
                    if (exists2) {
                        file4.delete();
                    }
                    throw e3;
                }
                if (z2) {
                    file4.delete();
                    // With no prior part, the metadata written above is removed as well, so no
                    // validator is left for a body that failed.
                    if (!exists2) {
                        file3.delete();
                    }
                    fail(fileEntry, "a 200 with more than the file's " + fileEntry.size + " bytes");
                    throw null;
                }
                if (exists2) {
                    // The old part is replaced only by a complete body; a short sidecar is
                    // discarded and counts as a network failure.
                    if (copyBody2 < fileEntry.size) {
                        file4.delete();
                        failDownload(fileEntry, "network: the connection ended at " + copyBody2 + " of " + fileEntry.size + " bytes", new IOException("the answer ended at byte " + copyBody2));
                        throw null;
                    }
                    moveReplacing(file4, file2);
                    // After the move, the shared digest takes over the sidecar's state, so the
                    // final check sees the new bytes as already hashed.
                    downloadState.digest.copyFrom(fileDigest);
                    if (parseEtag != null) {
                        modelSource.writeHostFile(file3, parseEtag, i);
                    } else {
                        file3.delete();
                    }
                    // A full answer makes any range-layout state meaningless, so it is deleted and
                    // the resume offset in the counter is cleared.
                    new File(file2.getPath() + ".ranges").delete();
                    downloadState.counter.lastUpdate = 0L;
                }
            } else if (i2 == 206) {
                long size = fileEntry.size;
                // The range must start at the resume offset and end at the last byte. For a
                // 10,000-byte file resumed at 4,000, the answer must cover 4000-9999, and copyBody
                // then takes up to 6,000 bytes.
                String responseError = ResponseChecksKt.checkPartialRange(httpResponse, j, size - 1L, size);
                if (responseError != null) {
                    fail(fileEntry, responseError);
                    throw null;
                }
                // The check applies only when both sides have a validator; a missing one on either
                // side lets the bytes through.
                if (parseEtag != null && str != null && !parseEtag.equals(str)) {
                    fail(fileEntry, "a range of another version of the file");
                    throw null;
                }
                try {
                    // The digest is set to the resume offset so that appended bytes follow on from
                    // what it has hashed.
                    downloadState.digest.seekTo(j);
                    FileOutputStream fileOutputStream2;
                    try {
                        fileOutputStream2 = new FileOutputStream(file2, true);
                    } catch (IOException e) {
                        throw new IoFailure(e.getMessage(), e);
                    }
                    try {
                        // A short copy is not an error here; downloadWithRetries sees that the
                        // part is still short and tries again.
                        copyBody(downloadState, httpResponse, fileOutputStream2, fileEntry.size - j, downloadState.digest);
                    } catch (Throwable th) {
                        kotlin.io.CloseableKt.closeFinally(fileOutputStream2, th);
                        throw th;
                    }
                    fileOutputStream2.close();
                } catch (IOException e2) {
                    failDownload(fileEntry, "network: " + e2.getMessage(), e2);
                    throw null;
                }
            } else if (i2 == 416) {
                // The server rejected the resume offset, so the part, its metadata and the digest
                // are dropped, and the next attempt starts from byte 0.
                file2.delete();
                file3.delete();
                downloadState.digest.reset();
                failDownload(fileEntry, "HTTP 416 for a resume at byte " + j + " of " + fileEntry.size + ": the partial file was removed", null);
                throw null;
            } else {
                fail(fileEntry, "HTTP " + i2);
                throw null;
            }
        } catch (Throwable th) {
            // On any throwable the response is closed with closeFinally, which keeps the first
            // error; on success it is closed after the branches.
            kotlin.io.CloseableKt.closeFinally(httpResponse, th);
            throw th;
        }
        httpResponse.close();
    }

    public static final void fail(FileEntry fileEntry, String str) throws ZenbenexError {
        // Wraps the reason with the entry path as an invalid answer and always throws it.
        throw ResponseChecksKt.invalidAnswer(fileEntry.path, str, null);
    }

    /** Copies up to {@code j} bytes of the body, hashing them and reporting progress as it goes. */
    public static long copyBody(ModelBundle downloadState, HttpResponse httpResponse, FileOutputStream fileOutputStream, long j, FileDigest fileDigest) throws IOException, ZenbenexError {
        // Before each 64 KiB read, the loop checks the cancel flag and the thread's interrupt
        // flag; either one ends the copy as a "cancelled" failure.
        InputStream inputStream = httpResponse.body;
        ListenerRegistry listenerRegistry = downloadState.cancelToken;
        long j2 = 0;
        byte[] bArr = new byte[65536];
        while (j2 < j) {
            if ((listenerRegistry == null || !listenerRegistry.completed.get()) && !Thread.currentThread().isInterrupted()) {
                // The read size is limited to what is left, so the copy never asks for bytes past
                // j. With 10,000 bytes left, it reads at most 10,000.
                int read = inputStream.read(bArr, 0, (int) Math.min(65536, j - j2));
                if (read < 0) {
                    // End of stream before j bytes returns the short count to the caller, which
                    // decides whether that is a failure.
                    break;
                }
                try {
                    fileOutputStream.write(bArr, 0, read);
                } catch (IOException e) {
                    // Write errors are wrapped in IoFailure, while read errors leave this method
                    // as a plain IOException.
                    throw new IoFailure(e.getMessage(), e);
                }
                // The digest is shared with the final check in downloadFile, so the update and the
                // byte count change together under its lock.
                synchronized (fileDigest.lock) {
                    fileDigest.digest.update(bArr, 0, read);
                    fileDigest.processedBytes += read;
                }
                j2 += read;
                downloadState.counter.addBytes(httpResponse, read);
                ProgressTracker progressTracker = downloadState.progress;
                long addAndGet = progressTracker.bytesDone.addAndGet(read);
                // Progress is reported at most once per 256 KiB. With lastNotified at 0, totals of
                // 200,000 and 250,000 report nothing, and 300,000 reports.
                if (addAndGet - progressTracker.lastNotified >= 262144) {
                    progressTracker.notifyProgress(addAndGet, false);
                }
            } else {
                failDownload(downloadState.entry, "cancelled", null);
                throw null;
            }
        }
        return j2;
    }

    public static void failDownload(FileEntry fileEntry, String str, IOException iOException) throws DownloadFailedException {
        // Builds the failure with the entry path and cause, reports it through SupportUtils, then
        // throws it; the method returns normally on no path.
        DownloadFailedException downloadFailedException = new DownloadFailedException(fileEntry.path, str, iOException);
        SupportUtils.reportDownloadError(downloadFailedException, fileEntry.path, str, iOException);
        throw downloadFailedException;
    }

    public static void moveReplacing(File file, File file2) throws IOException {
        try {
            // An atomic move is tried first; if it throws, for example because the file system
            // cannot move atomically, a plain replacing move runs instead.
            Files.move(file.toPath(), file2.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception unused) {
            Files.move(file.toPath(), file2.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static String pathPrefix(FileEntry fileEntry) {
        // QLE1 entries live under "cdn/" in the cache directory and all others at its root; part
        // files and final files use the same prefix.
        return fileEntry.encoding == FileEncoding.QLE1 ? "cdn/" : "";
    }

    /** Downloads the entry into its part file, verifies it and moves it to its final place. */
    public final DownloadResult downloadFile(FileEntry fileEntry, ListenerRegistry listenerRegistry, CallbackDispatch callbackDispatch, long j, ByteCounter byteCounter, ModelSource modelSource, CacheStore cacheStore) throws ZenbenexError {
        try {
            // The three working files sit beside each other under the prefixed entry path, with
            // suffixes ".part", ".part.v" and ".part.ranges".
            File partFile = new File(this.cacheDir, unnamed.Helpers.concatThree(pathPrefix(fileEntry), fileEntry.path, ".part"));
            File metaFile = new File(this.cacheDir, unnamed.Helpers.concatThree(pathPrefix(fileEntry), fileEntry.path, ".part.v"));
            File rangesFile = new File(this.cacheDir, unnamed.Helpers.concatThree(pathPrefix(fileEntry), fileEntry.path, ".part.ranges"));
            File parentFile = partFile.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            // The tracker, throttle and digest are created once per download and shared with every
            // attempt, whether the single stream or the range downloader runs.
            ProgressTracker progressTracker = new ProgressTracker(fileEntry, callbackDispatch);
            Throttle throttle = new Throttle();
            throttle.timings = this.retryPolicy;
            FileDigest fileDigest = new FileDigest(partFile);
            ModelBundle downloadState = new ModelBundle(fileEntry, partFile, metaFile, listenerRegistry, progressTracker, byteCounter, throttle, fileDigest, cacheStore, modelSource);
            try {
                boolean legacyRanges;
                // The ranges file is read only for files within the size limit. Unreadable JSON, a
                // missing "range" key or a value that is not a number all count as not legacy.
                if (fileEntry.size <= this.ranges.bytes && rangesFile.exists()) {
                    Long rangeSize;
                    try {
                        Serializable serializable = util.Helpers.parseJson(kotlin.io.FilesKt.readText(rangesFile, kotlin.text.Charsets.UTF_8));
                        Map map = serializable instanceof Map ? (Map) serializable : null;
                        Object range = map != null ? map.get("range") : null;
                        Number number = range instanceof Number ? (Number) range : null;
                        rangeSize = number != null ? Long.valueOf(number.longValue()) : null;
                    } catch (Exception e) {
                        rangeSize = null;
                    }
                    // A part split into 8 MiB ranges is resumed with the legacy layout.
                    legacyRanges = rangeSize != null && rangeSize.longValue() == 8388608L;
                } else {
                    legacyRanges = false;
                }
                SizeLimit sizeLimit = this.ranges;
                // A single stream cannot continue a range layout, so a part with a ranges file is
                // deleted and hashing starts over.
                if (fileEntry.size <= sizeLimit.bytes && !legacyRanges) {
                    if (rangesFile.exists()) {
                        Helpers.deleteAll(partFile, metaFile, rangesFile);
                        fileDigest.reset();
                    }
                    downloadWithRetries(downloadState, null, false);
                } else {
                    if (legacyRanges) {
                        sizeLimit = SizeLimit.LEGACY;
                    }
                    // Large or legacy files use the range downloader, in parallel only when the
                    // transport supports it and otherwise with one part at a time.
                    int parts = this.transport.supportsParallel() ? sizeLimit.count : 1;
                    new RangeDownloader(fileEntry, partFile, metaFile, rangesFile, this.transport, cacheStore, modelSource, sizeLimit, parts, listenerRegistry, progressTracker, byteCounter, throttle, fileDigest, new EndInfo(this, downloadState)).execute();
                }
            } finally {
                int index;
                synchronized (throttle) {
                    index = throttle.index;
                }
                // Whether the download succeeds or fails, the host index that the throttle ended
                // on is copied into the counter, where download reads it for host reporting.
                byteCounter.activeCount = index;
            }
            progressTracker.notifyProgress(partFile.length(), true);
            // Attempts that ended without an exception can still leave a short part; it is kept so
            // that the next call can resume.
            if (partFile.length() < fileEntry.size) {
                long length = partFile.length();
                failDownload(fileEntry, unnamed.Helpers.appendLongAndBuild(new StringBuilder("the connection ended at ").append(length).append(" of "), fileEntry.size, " bytes (the part is kept for a resume)"), null);
                throw null;
            }
            long streamedBytes;
            synchronized (fileDigest.lock) {
                // The bytes hashed during streaming are read before the hash is finished, because
                // the block below resets the count.
                streamedBytes = fileDigest.processedBytes;
            }
            long length;
            String sha256;
            // Hash the part of the file that was not hashed while streaming.
            synchronized (fileDigest.lock) {
                length = fileDigest.file.length();
                // If the digest has counted more bytes than the file holds, it no longer matches
                // the file and is rebuilt from byte 0.
                if (fileDigest.processedBytes > length) {
                    fileDigest.digest.reset();
                    fileDigest.processedBytes = 0L;
                }
                long processed = fileDigest.processedBytes;
                // Only the tail that was not hashed is read. With 6 MiB streamed and a 10 MiB
                // file, hashRange reads bytes 6 MiB to 10 MiB.
                if (processed < length) {
                    fileDigest.hashRange(processed, length);
                }
                sha256 = SupportUtils.toHexString(fileDigest.digest.digest());
                // The digest is reset for reuse; any retry after a mismatch starts hashing from
                // byte 0.
                fileDigest.processedBytes = 0L;
                fileDigest.requestedBytes.set(0L);
            }
            // The size and the hex hash must both match the manifest, which is compared in lower
            // case.
            if (length == fileEntry.size && sha256.equals(fileEntry.sha256.toLowerCase(Locale.ROOT))) {
                File target = fileFor(fileEntry);
                File targetParent = target.getParentFile();
                if (targetParent != null) {
                    targetParent.mkdirs();
                }
                DecodedFile decodedFile = fileEntry.decoded;
                // For a gzip entry with decoded details, the part is unpacked into a ".tmp" file
                // and the decoded output is checked as well.
                if (decodedFile != null && fileEntry.encoding == FileEncoding.GZIP) {
                    File tmpFile = new File(unnamed.Helpers.concat(target.getPath(), ".tmp"));
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    long decodedSize = 0L;
                    try {
                        GZIPInputStream gzipStream = new GZIPInputStream(new BufferedInputStream(new FileInputStream(partFile), 65536), 65536);
                        try {
                            FileOutputStream out = new FileOutputStream(tmpFile);
                            try {
                                byte[] buffer = new byte[65536];
                                while (true) {
                                    int read = gzipStream.read(buffer);
                                    if (read < 0) {
                                        break;
                                    }
                                    // The byte count includes the read that crosses the limit, so
                                    // an oversized stream ends with a count above the manifest
                                    // size and fails the check below; the bytes of that read are
                                    // neither hashed nor written.
                                    decodedSize += read;
                                    // Stop once the output is longer than the manifest allows.
                                    if (decodedSize > decodedFile.size) {
                                        break;
                                    }
                                    messageDigest.update(buffer, 0, read);
                                    out.write(buffer, 0, read);
                                }
                            } catch (Throwable th) {
                                kotlin.io.CloseableKt.closeFinally(out, th);
                                throw th;
                            }
                            out.close();
                        } catch (Throwable th) {
                            kotlin.io.CloseableKt.closeFinally(gzipStream, th);
                            throw th;
                        }
                        gzipStream.close();
                    } catch (IOException e) {
                        // A broken gzip stream removes the temporary output and all working files,
                        // so the next download starts fresh.
                        tmpFile.delete();
                        Helpers.deleteAll(partFile, metaFile, rangesFile);
                        failDownload(fileEntry, "gzip: " + e.getMessage(), e);
                        throw null;
                    }
                    String decodedSha = SupportUtils.toHexString(messageDigest.digest());
                    if (decodedSize != decodedFile.size || !decodedSha.equals(decodedFile.sha256.toLowerCase(Locale.ROOT))) {
                        tmpFile.delete();
                        Helpers.deleteAll(partFile, metaFile, rangesFile);
                        failDownload(fileEntry, "the decoded file does not match the manifest (size " + decodedSize + ", sha256 " + decodedSha + ")", null);
                        throw null;
                    }
                    moveReplacing(tmpFile, target);
                    // Only after the decoded file has been moved into place is the compressed part
                    // deleted.
                    partFile.delete();
                } else {
                    moveReplacing(partFile, target);
                }
                metaFile.delete();
                rangesFile.delete();
                // The target is recorded as verified with the manifest size and hash, which lets
                // isComplete skip it next time.
                this.verifiedStore.markVerified(target, fileEntry.getSize(), fileEntry.getSha256());
                // The elapsed time is in milliseconds, measured from the nanoTime that the caller
                // passed as j.
                return new DownloadResult(fileEntry.path, fileEntry.role, byteCounter.totalBytes.get(), fileEntry.size, byteCounter.lastUpdate, true, null, (System.nanoTime() - j) / 1000000, null, byteCounter.ranged, byteCounter.snapshot(), null, streamedBytes, 2304);
            }
            // On a hash or size mismatch, all working files are deleted, so a corrupt part is
            // never resumed.
            Helpers.deleteAll(partFile, metaFile, rangesFile);
            ChecksumMismatchException hashMismatch = new ChecksumMismatchException(fileEntry.path);
            AppUtils.setFailure(hashMismatch, "download", "hash", null, null, 28);
            throw hashMismatch;
        } catch (IOException | NoSuchAlgorithmException e) {
            // IOException and NoSuchAlgorithmException are rethrown unchecked, since only
            // ZenbenexError is declared.
            throw sneakyThrow(e);
        }
    }

    /** Downloads the entry unless a verified copy is already present, and reports the outcome. */
    public final void download(FileEntry fileEntry, ListenerRegistry listenerRegistry, CallbackDispatch callbackDispatch, String str, CacheStore sanitizer) throws ZenbenexError {
        // Both the manifest path and the resolved path are checked, since the part files use one
        // and the target uses the other.
        if (!Integrity.isSafePath(fileEntry.path) || !Integrity.isSafePath(fileEntry.resolvedPath())) {
            throw new InvalidModelError("bad path ".concat(fileEntry.path));
        }
        // The lock is keyed by the final target path, so entries that resolve to the same file are
        // downloaded one at a time.
        Object computeIfAbsent = downloadLocks.computeIfAbsent(fileFor(fileEntry).getAbsolutePath(), new CounterFactory(2));
        synchronized (computeIfAbsent) {
            long nanoTime = System.nanoTime();
            // A file recorded as verified returns at once, without a result for the observers.
            if (isComplete(fileEntry)) {
                return;
            }
            ByteCounter byteCounter = new ByteCounter();
            ModelSource source = this.sessions.I();
            DownloadResult withRevision;
            String lastHost;
            try {
                withRevision = DownloadResult.withRevision(downloadFile(fileEntry, listenerRegistry, callbackDispatch, nanoTime, byteCounter, source, sanitizer), str);
                source.reportHostUse(byteCounter.activeCount);
                lastHost = source.lastHost;
            } catch (ZenbenexError zenbenexError) {
                // When the cancel registry is both closed and completed, the error is rethrown
                // without host bookkeeping or observer reports.
                if (listenerRegistry != null && listenerRegistry.closed && listenerRegistry.completed.get()) {
                    throw zenbenexError;
                }
                DownloadFailedException downloadFailedException = zenbenexError instanceof DownloadFailedException ? (DownloadFailedException) zenbenexError : null;
                String str3;
                // The reason comes from a DownloadFailedException when it has one, and otherwise
                // from the error code.
                if (downloadFailedException == null || (str3 = downloadFailedException.reason) == null) {
                    str3 = zenbenexError.code;
                }
                ErrorCause errorCause = zenbenexError.cachedDetails;
                // The host index reached is added to the cached details only when no retry count
                // is set and the index is past 0.
                if (errorCause != null && errorCause.retries == null && byteCounter.activeCount > 0) {
                    zenbenexError.cachedDetails = ErrorCause.copy(errorCause, null, byteCounter.activeCount, null, null, 223);
                }
                ErrorCause errorCause2 = zenbenexError.cachedDetails;
                if (errorCause2 != null && errorCause2.hostRole == null) {
                    // Errors that the classifier puts under "models" are tagged with that host
                    // role, and marked as multi-host only when more than one host is configured.
                    if (Intrinsics.areEqual(ErrorClassifier.surfaceFor(errorCause2.stage, errorCause2.reason), "models")) {
                        zenbenexError.cachedDetails = ErrorCause.copy(errorCause2, null, null, "models", source.hasMultipleHosts() && source.hosts.size() > 1, 63);
                    }
                }
                // For a retryable error with a recorded reason, a failover event for the first
                // host is stored with the session clock in seconds.
                if (EventBridge.isRetryable(zenbenexError, source.hasMultipleHosts())) {
                    RouteManager session = source.session;
                    if (session != null) {
                        String lastReason = source.lastReason;
                        if (lastReason != null) {
                            String host = (String) source.hosts.get(0);
                            Integer lastCode = source.lastCode;
                            long seconds = ((Number) session.clock.invoke()).longValue() / 1000;
                            session.recordFailover(new Transfer("models", host, null, lastReason, lastCode, seconds, "download"), true);
                        }
                    }
                } else {
                    ErrorCause errorCause3 = zenbenexError.cachedDetails;
                    if (kotlin.collections.CollectionsKt.contains(transientErrors, errorCause3 != null ? errorCause3.reason : null)) {
                        source.reportHostUse(byteCounter.activeCount);
                    }
                }
                ErrorCause details = ErrorDetails.describe(zenbenexError);
                // The failure result records the bytes counted so far and the duration in
                // milliseconds, along with a category derived from the described reason.
                DownloadResult failure = new DownloadResult(fileEntry.path, fileEntry.role, byteCounter.totalBytes.get(), fileEntry.size, byteCounter.lastUpdate, false, str3, (System.nanoTime() - nanoTime) / 1000000, str, byteCounter.ranged, byteCounter.snapshot(), ErrorClassifier.errorCategory(details.reason), 0L, 4096);
                for (DownloadObserver listener : (CopyOnWriteArrayList<DownloadObserver>) ListenerRegistry2.listeners) {
                    try {
                        // Each observer's exception is swallowed, so one observer cannot stop the
                        // others or hide the original error.
                        listener.onFailure(failure);
                    } catch (Throwable ignored) {
                    }
                }
                throw zenbenexError;
            }
            // A success marks the last host used as healthy. Errors from this bookkeeping are
            // ignored, so they cannot fail a download that was already verified.
            if (lastHost != null) {
                try {
                    RouteManager session = source.session;
                    if (session != null) {
                        DailyStore health = session.cachedState;
                        if (health != null) {
                            health.update(lastHost, true, HostSignal.DOWNLOAD_OK);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // The result is passed to every registered observer, whose exceptions are swallowed in
            // the same way.
            for (DownloadObserver listener : (CopyOnWriteArrayList<DownloadObserver>) ListenerRegistry2.listeners) {
                try {
                    listener.onFailure(withRevision);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public final boolean isComplete(FileEntry fileEntry) {
        // Completeness depends only on the verified record for this path, size and hash; the file
        // itself is not read here.
        File file = fileFor(fileEntry);
        long finalSize = fileEntry.getSize();
        String finalSha256 = fileEntry.getSha256();
        return this.verifiedStore.isVerified(file, finalSize, finalSha256);
    }

    public final File fileFor(FileEntry fileEntry) {
        // The final path uses resolvedPath, while the part files use path; both use the same
        // prefix.
        return new File(this.cacheDir, unnamed.Helpers.concat(pathPrefix(fileEntry), fileEntry.resolvedPath()));
    }

    /** Requests the missing bytes of the part file (or uses the given answer) and writes them. */
    public final void fetchPart(ModelBundle downloadState, HttpResponse httpResponse, boolean z, boolean z2, int i) throws IOException, ZenbenexError {
        // z marks the first attempt, and z2 or a supplied response forces a request from byte 0
        // instead of a resume.
        FileEntry fileEntry = downloadState.entry;
        File file = downloadState.partFile;
        File file2 = downloadState.metadataFile;
        ListenerRegistry listenerRegistry = downloadState.cancelToken;
        ByteCounter byteCounter = downloadState.counter;
        ModelSource modelSource = downloadState.source;
        long length;
        if (!z2 && httpResponse == null) {
            length = file.isFile() ? file.length() : 0L;
            // A part longer than the manifest size cannot be resumed, so it is removed along with
            // its metadata and digest state.
            if (length > fileEntry.size) {
                file.delete();
                file2.delete();
                downloadState.digest.reset();
                length = 0;
            }
            // With no bytes on disk, any stored validator is stale and is removed.
            if (length == 0) {
                file2.delete();
            }
            if (z) {
                // Only the first attempt records the resume offset, so later retries leave the
                // counter's start figure as it was.
                byteCounter.lastUpdate = length;
            }
            downloadState.progress.setStart(length);
            // A part already at full size needs no request.
            if (length >= fileEntry.size) {
                return;
            }
        } else {
            length = 0L;
        }
        String readHostFile = null;
        if (length > 0) {
            kotlin.Pair stored = modelSource.readHostConfig(file2);
            // The stored validator only applies to the host it came from.
            if (stored != null && Intrinsics.areEqual(stored.getSecond(), modelSource.hostAt(i))) {
                readHostFile = (String) stored.getFirst();
            }
        }
        HttpResponse fetchWithRetry;
        if (httpResponse == null) {
            String urlFor = modelSource.urlFor(fileEntry.path, i);
            HashMap hashMap = new HashMap();
            // Identity encoding keeps the server from compressing the body, so the byte offsets
            // match the bytes stored on disk.
            hashMap.put("Accept-Encoding", "identity");
            if (length > 0) {
                // The range is open-ended from the resume offset; with 4096 bytes on disk, the
                // header is "bytes=4096-".
                hashMap.put("Range", "bytes=" + length + "-");
                if (readHostFile != null) {
                    hashMap.put("If-Range", readHostFile);
                }
            }
            Set set;
            if (length > 0) {
                // A resume accepts a full answer, a range or a rejected range, and writeResponse
                // handles all three; a fresh request accepts only 200.
                set = kotlin.collections.ArraysKt.toSet(new Integer[]{200, 206, 416});
            } else {
                set = kotlin.collections.SetsKt.setOf(200);
            }
            fetchWithRetry = SupportUtils.fetchWithRetry(this.transport, urlFor, fileEntry.path, hashMap, downloadState.cache, set, listenerRegistry, modelSource.startDownload(fileEntry.path, i));
        } else {
            fetchWithRetry = httpResponse;
        }
        // Makes sure the counter has an entry for the response's message before any bytes are
        // counted.
        byteCounter.bytesByUrl.computeIfAbsent(fetchWithRetry.message, new CounterFactory(0));
        Subscription registration = null;
        if (listenerRegistry != null) {
            // A cancel callback that holds the response is registered for the duration of the
            // write and released in the finally block below.
            registration = listenerRegistry.addListener(new CancelCallback(fetchWithRetry, 0));
        }
        try {
            writeResponse(downloadState, fetchWithRetry, length, readHostFile, i);
        } finally {
            // Release the cancel registration; an executor is shut down and awaited instead.
            if (registration != null) {
                if (registration instanceof AutoCloseable) {
                    registration.close();
                } else {
                    if (!((Object) registration instanceof ExecutorService)) {
                        throw new IllegalArgumentException();
                    }
                    ExecutorService service = (ExecutorService) (Object) registration;
                    if (service != ForkJoinPool.commonPool()) {
                        boolean terminated = service.isTerminated();
                        if (!terminated) {
                            service.shutdown();
                            boolean interrupted = false;
                            while (!terminated) {
                                try {
                                    terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException e) {
                                    if (!interrupted) {
                                        service.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            }
        }
    }

    /** Fetches the part file until it is complete, retrying retryable failures as the throttle allows. */
    public final void downloadWithRetries(ModelBundle downloadState, HttpResponse httpResponse, boolean z) throws IOException, ZenbenexError {
        FileEntry fileEntry = downloadState.entry;
        File partFile = downloadState.partFile;
        ListenerRegistry listenerRegistry = downloadState.cancelToken;
        Throttle throttle = downloadState.throttle;
        ModelSource modelSource = downloadState.source;
        HttpResponse httpResponse2 = httpResponse;
        // firstAttempt lets only the first fetchPart call record the resume offset.
        boolean firstAttempt = true;
        while (true) {
            int i2;
            synchronized (throttle) {
                // The host index is read under the throttle's lock, because the throttle can move
                // it between attempts.
                i2 = throttle.index;
            }
            // Whether a part existed before this attempt decides below whether a forced restart
            // still applies on the next try.
            boolean exists = partFile.exists();
            DownloadFailedException failure;
            try {
                fetchPart(downloadState, httpResponse2, firstAttempt, z, i2);
                if (partFile.isFile() && partFile.length() == fileEntry.size) {
                    return;
                }
                // A fetch that ended without an exception but left the part short becomes a
                // network failure, so it goes through the retry path.
                failure = new DownloadFailedException(fileEntry.path, "network: the connection ended at " + partFile.length() + " of " + fileEntry.size + " bytes (the part is kept for a resume)", new IOException("the answer ended at byte " + partFile.length()));
            } catch (DownloadFailedException e) {
                failure = e;
                // A cancel raised during the attempt overrides any retry decision.
                if (listenerRegistry != null && listenerRegistry.completed.get()) {
                    failDownload(fileEntry, "cancelled", null);
                    throw null;
                }
                if (!EventBridge.isRetryable(failure, modelSource.hasMultipleHosts())) {
                    modelSource.reportFailure(i2, failure);
                    throw failure;
                }
            } finally {
                // A supplied response is closed after its attempt; from the second attempt on it
                // is null and fetchPart makes its own request.
                if (httpResponse2 != null) {
                    httpResponse2.close();
                }
            }
            // Failures that reach this point are retryable, or are the synthesized short-part
            // failure.
            modelSource.onDownloadError(i2, failure);
            firstAttempt = false;
            boolean retry;
            try {
                if (!exists) {
                    // If no part existed before the attempt, the forced restart flag is cleared,
                    // so the next attempt resumes from whatever the failed attempt wrote.
                    z = false;
                }
                // The throttle decides whether another attempt is allowed for this host index, and
                // may wait or move to another host. False means the retries are used up and the
                // last failure is thrown.
                retry = throttle.awaitSlot(i2, new FailoverEvent(listenerRegistry, this, fileEntry));
            } catch (InterruptedException unused) {
                // An interrupt while waiting keeps the thread's interrupt flag set and ends the
                // download as cancelled.
                Thread.currentThread().interrupt();
                failDownload(fileEntry, "cancelled", null);
                throw null;
            }
            if (!retry) {
                throw failure;
            }
            httpResponse2 = null;
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the exception is thrown as it is; the
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
