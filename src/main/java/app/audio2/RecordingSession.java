/*
 * Drives one recording into its own directory under the upload queue. The first writeSamples call
 * writes session.json and picks an encoder, and later calls feed samples to that encoder. The
 * encoders hand finished segments back through SegmentHandler to writeChunk, which records them
 * and may raise the queue's bitrate level. release ends the session once, either keeping the files
 * or deleting them, and the static activeIds set tracks which session ids are still live.
 */
package app.audio2;

import ai.quaroren.tajweedformer.core.CoreCallback2;
import ai.quaroren.tajweedformer.core.NamedThreadFactory;
import app.zenbenex.ExitHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class RecordingSession implements Recorder {
    /**
     * Synchronized because every session adds its id on construction and removes it in release.
     */
    public static final Set activeIds;
    public final PayloadBuilder builder;
    public final String codecName;
    public final File dir;
    public final ExecutorService executor;
    public volatile boolean finished;
    /**
     * Stays 0 until writeChunk stores a segment number; release treats 0 as nothing worth keeping.
     */
    public int lastChunkIndex;
    public final ArrayList pending;
    public final UploadQueue queue;
    public final kotlin.jvm.functions.Function1 rateCheck;
    public final int recorderCaptureMaxSegments;
    public boolean released;
    public volatile boolean serverStopped;
    public int sessionSampleRate;
    public final ActionTask shouldRetain;
    public final Object stateLock;
    public volatile boolean stopped;
    public AudioSource stream;
    public final AtomicLong streamToken;
    public final String tempId;
    /**
     * -1 until an encoder is chosen, then 0 for FLAC or the Opus encoder's lookahead.
     */
    public int warmupSamples;

    static {
        Set set = Collections.synchronizedSet(new HashSet());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(set, "synchronizedSet(...)");
        activeIds = set;
    }

    public RecordingSession(UploadQueue uploadQueue, PayloadBuilder sessionInfoBuilder, String str, ActionTask actionTask, int i, ExitHandler sampleRateCheck) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uploadQueue, "outbox");
        this.queue = uploadQueue;
        this.builder = sessionInfoBuilder;
        this.codecName = str;
        this.shouldRetain = actionTask;
        this.recorderCaptureMaxSegments = i;
        this.rateCheck = sampleRateCheck;
        this.streamToken = new AtomicLong();
        this.stateLock = new Object();
        String uuid = UUID.randomUUID().toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
        // A random UUID with the dashes removed and lower-cased gives 32 hex characters, used both
        // as the directory name and as the activeIds entry.
        String lowerCase = kotlin.text.StringsKt.replace(uuid, "-", "", false).toLowerCase(Locale.ROOT);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        this.tempId = lowerCase;
        this.dir = new File(uploadQueue.directory, lowerCase);
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(5));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(newSingleThreadExecutor, "newSingleThreadExecutor(...)");
        this.executor = newSingleThreadExecutor;
        this.warmupSamples = -1;
        this.pending = new ArrayList();
        activeIds.add(lowerCase);
    }

    public static final void writeChunk(RecordingSession recordingSession, OggSegment oggSegment) {
        // Stored before the write, so the index advances even when writing the segment fails.
        recordingSession.lastChunkIndex = oggSegment.n;
        try {
            SessionFiles.writeSegment(recordingSession.dir, oggSegment.n, oggSegment.granule, oggSegment.bitrate > 0 ? Integer.valueOf(oggSegment.bitrate) : null);
        } catch (Exception unused) {
            // A write failure stops the session, so writeSamples ignores further samples, and the
            // bitrate step and completion callback are skipped.
            recordingSession.stopped = true;
            return;
        }
        BitrateController bitrateController = recordingSession.queue.bitrateController;
        double remainingSeconds = recordingSession.queue.remainingSeconds();
        synchronized (bitrateController) {
            // With at least 120 seconds of queue time left, the level steps up by one to at most
            // 3, so 2 becomes 3 and 3 stays 3, and the clean-report count restarts.
            if (remainingSeconds >= 120.0d) {
                bitrateController.index = Math.min(bitrateController.index + 1, 3);
                bitrateController.consecutiveCleanReports = 0;
            }
        }
        recordingSession.queue.completionCallback.invoke();
    }

    public final void release() {
        // Guard so teardown runs once.
        if (this.released) {
            return;
        }
        this.released = true;
        AudioSource audioSource2 = this.stream;
        if (audioSource2 != null) {
            audioSource2.reset();
        }
        this.stream = null;
        this.stopped = true;
        try {
            // Files are kept and repaired only when a segment was written, the server did not stop
            // the session, and shouldRetain still agrees; otherwise the whole directory is
            // deleted.
            if (this.lastChunkIndex != 0 && !this.serverStopped && ((Boolean) this.shouldRetain.invoke()).booleanValue()) {
                SessionFiles.repairSession(this.dir);
            } else {
                kotlin.io.FilesKt.deleteRecursively(this.dir);
            }
        } catch (Exception unused) {
            // cleanup is best effort
        } finally {
            // Runs even when cleanup throws, so the id always leaves activeIds.
            activeIds.remove(this.tempId);
        }
    }

    public final void writeSamples(float[] fArr, int i) {
        if (this.stopped || this.serverStopped) {
            return;
        }
        // shouldRetain is asked on every call, and a false answer ends the session for good.
        if (!((Boolean) this.shouldRetain.invoke()).booleanValue()) {
            release();
        } else {
            try {
                if (this.stream == null) {
                    this.dir.mkdirs();
                    // FLAC is chosen only for a rate other than 48000, within 8000–192000, that
                    // rateCheck accepts. For example, 44100 with approval gives FLAC, while 48000
                    // or 7000 give Opus.
                    boolean z = (i == 48000 || !(8000 <= i && i < 192001) || !((Boolean) this.rateCheck.invoke(Integer.valueOf(i))).booleanValue()) ? false : true;
                    byte[] bArr = (byte[]) this.builder.invoke(Integer.valueOf(i), this.codecName, Boolean.valueOf(z));
                    File file = new File(this.dir, "session.json");
                    kotlin.io.FilesKt.writeBytes(file, bArr);
                    // The first call fixes the rate, and later calls at any other rate are dropped
                    // by the check below.
                    this.sessionSampleRate = i;
                    if (z) {
                        SessionFiles.writeCapture(this.dir, 0, this.pending, this.recorderCaptureMaxSegments, i);
                        FlacStreamEncoder flacStreamEncoder = new FlacStreamEncoder(new SegmentHandler(this, 0), i, kotlin.random.Random.Default.nextInt(), new SegmentHandler(this, 1));
                        this.warmupSamples = 0;
                        this.stream = flacStreamEncoder;
                    } else {
                        OggOpusEncoder oggOpusEncoder = new OggOpusEncoder(new SegmentHandler(this, 2), ReaskIntervals.MINUTES, i, new CoreCallback2(1, this, RecordingSession.class, "opened", "opened(I)I", 0, 3), new SegmentHandler(this, 3));
                        this.warmupSamples = ((OpusEncoder) oggOpusEncoder.encoder).lookahead;
                        SessionFiles.writeCapture(this.dir, ((OpusEncoder) oggOpusEncoder.encoder).lookahead, this.pending, this.recorderCaptureMaxSegments, null);
                        this.stream = oggOpusEncoder;
                    }
                }
                if (i == this.sessionSampleRate) {
                    AudioSource audioSource = this.stream;
                    if (audioSource != null) {
                        audioSource.readInto(fArr, fArr.length);
                        return;
                    }
                    return;
                }
                return;
            } catch (Exception unused) {
                // Any failure during setup or writing tears the session down.
                release();
            }
        }
    }

    public final boolean isActive() {
        // The session is active only if it is not stopped, not finished, and its queue entry is
        // missing, has no state, or is in state "active".
        if (!this.stopped && !this.finished) {
            UploadQueue uploadQueue = this.queue;
            String str = this.tempId;
            String state;
            // The entry is read while holding the lock on the items map.
            synchronized (uploadQueue.items) {
                UploadItem uploadStatus = (UploadItem) uploadQueue.items.get(str);
                if (uploadStatus == null || (state = uploadStatus.state) == null) {
                    state = "active";
                }
            }
            if (state.equals("active")) {
                return true;
            }
        }
        return false;
    }
}
