/*
 * Feeds incoming audio buffers into recording segments, each backed by a RecordingSession whose
 * executor runs the write and callback tasks. startWriting either continues the current segment,
 * holds chunks in a Throttle when little room is left, or opens a new segment through
 * createSession. writeSamples splits each buffer by the segment's remaining capacity and opens a
 * follow-on segment when one fills. finish ends a stream, replays held chunks, records the stop
 * time in the shared TakeSequenceStore, then releases the segment or delays that release through
 * scheduleFlush; reset releases at once without grace. currentSession, state, generation and
 * needsSession carry across calls, and only reset and finish are synchronized.
 */
package app.audio2;

import ai.quaroren.tajweedformer.core.CoreCallback2;
import app.cloud.SessionStart;
import app.codec.DispatchTask;

import app.jobs.ContextFactory;
import app.zenbenex.ActionTask;
import app.zenbenex.TakeSequenceStore;
import app.zenbenex.Throttle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AudioStreamer {
    /**
     * Supplies the current time as a Number; finish stores it as lastTimestamp and lastStopAt and
     * passes it on to scheduleFlush.
     */
    public final Function0 clock;
    /**
     * Returns the flush window in milliseconds used by scheduleFlush; a value of zero or less
     * turns that window off.
     */
    public final Function0 limitProvider;
    /**
     * Returns a Boolean; when it is false, createSession opens nothing and finish releases instead
     * of scheduling.
     */
    public final Function0 enabledCheck;
    public final CoreCallback2 coreCallback;
    /**
     * Invoked with the source and a ReaskSession; a null result means no segment is opened.
     */
    public final ConsentFunction consentFunction;
    /**
     * Holds sessionCount and lastStopAt, which are only changed and persisted while its lock is
     * held.
     */
    public final TakeSequenceStore sharedState;
    public WriterState state;
    public ClaimGate flags;
    public SessionStart sessionSource;
    public boolean paused;
    public int sampleRate;
    /**
     * Take index for the next startWriting, which consumes it; reset and finish also clear it.
     */
    public Integer pendingCount;
    public Segment currentSession;
    /**
     * Advanced by cancelScheduled and once more by scheduleFlush, whose PendingAction receives the
     * newer value.
     */
    public int generation;
    public ContextFactory scheduledTask;
    /**
     * finish counts a stop as claimed only when this is positive and the gate was claimed.
     */
    public long recordedMs;
    public Throttle heldChunks;
    /**
     * Set when writeSamples fills a segment, so the next write opens a follow-on segment with
     * budget 0.
     */
    public boolean needsSession;
    /**
     * Time of the last claimed stop; while it is null, scheduleFlush releases the segment at once.
     */
    public Long lastTimestamp;
    public long now;

    public AudioStreamer(Function0 injectedClock, Function0 injectedLimit, Function0 injectedAiEnabled, CoreCallback2 injectedCoreFactory, ConsentFunction injectedSession, TakeSequenceStore injectedDuration) {
        Intrinsics.checkNotNullParameter(injectedClock, "clock");
        this.clock = injectedClock;
        this.limitProvider = injectedLimit;
        this.enabledCheck = injectedAiEnabled;
        this.coreCallback = injectedCoreFactory;
        this.consentFunction = injectedSession;
        this.sharedState = injectedDuration;
        this.state = WriterState.OFF;
        this.flags = new ClaimGate();
    }

    /**
     * Cancels any scheduled flush, clears startTime and detaches the segment, then marks its
     * session finished, queues one last task and shuts the executor down. Graceful release queues
     * an ActionTask carrying the segment's closed flag; otherwise serverStopped is set and a
     * CallbackRunner is queued.
     */
    public final void release(Segment segment, boolean graceful) {
        cancelScheduled();
        segment.startTime = 0L;
        if (currentSession == segment) {
            currentSession = null;
        }
        if (graceful) {
            Recorder recorder = segment.parent;
            boolean closed = segment.closed;
            RecordingSession session = (RecordingSession) recorder;
            // The finished flag makes a second release of the same session return without queuing
            // anything.
            if (session.finished) {
                return;
            }
            session.finished = true;
            session.executor.execute(new ActionTask(session, closed, 2));
            session.executor.shutdown();
            return;
        }
        RecordingSession session2 = (RecordingSession) segment.parent;
        if (session2.finished) {
            return;
        }
        session2.finished = true;
        session2.serverStopped = true;
        session2.executor.execute(new CallbackRunner(session2, 0));
        session2.executor.shutdown();
    }

    /**
     * generation advances on every call, even when no task was scheduled.
     */
    public final void cancelScheduled() {
        ContextFactory task = this.scheduledTask;
        if (task != null) {
            task.cancel();
        }
        this.scheduledTask = null;
        generation++;
    }

    /**
     * Clearing startTime removes the 1500 ms floor that scheduleFlush would otherwise apply to
     * this segment.
     */
    public final void resetTimer() {
        Segment segment = this.currentSession;
        if (segment == null) {
            return;
        }
        segment.startTime = 0L;
    }

    /**
     * Continues the current segment only when a pending index is present and the rate equals the
     * segment's sample rate. Otherwise the old segment is released and a new one is created.
     * pendingCount is consumed on every call.
     */
    public final void startWriting(SessionStart source, int rate) {
        // Kept so that segments opened later by resumeWith and writeSamples use the same rate.
        this.sampleRate = rate;
        this.flags.getClass();
        Segment segment = this.currentSession;
        Integer num = this.pendingCount;
        this.pendingCount = null;
        WriterState writerState = WriterState.WRITING;
        if (segment != null) {
            int sampleRate = segment.sampleRate;
            if (num != null && rate == sampleRate) {
                // Both continue paths claim the gate, which finish needs in order to count the
                // stop.
                this.flags.claimed = true;
                // With at most 30 000 ms worth of samples left (16000 Hz gives 480000), incoming
                // chunks are held in a new Throttle instead of starting a take.
                if (segment.remaining() <= sampleRate * 30000L / 1000) {
                    Throttle throttle = new Throttle(0, null, 0L);
                    throttle.index = num.intValue();
                    throttle.timings = new ArrayList<>();
                    this.heldChunks = throttle;
                    this.state = WriterState.HOLDING;
                    this.flags.getClass();
                    return;
                }
                // Enough room is left, so the pending index becomes a new take in the same
                // segment.
                addChunk(segment, num.intValue());
                this.state = writerState;
                return;
            }
        }
        // Reached with no segment, no pending index, or a changed rate; any old segment is
        // released gracefully first.
        if (segment != null) {
            release(segment, true);
        }
        Segment created = createSession(source, this.sampleRate, sessionTimeBudget());
        // Null when recording is disabled or the consent function declines; writing stops in state
        // OFF.
        if (created == null) {
            this.state = WriterState.OFF;
            return;
        }
        ArrayList children = created.children;
        // The first take of a new segment always starts at 0 ms with index 0.
        long startMs = (long) 0 * 1000 / created.sampleRate;
        children.add(new Take(startMs, 0));
        created.pending.add(new PendingMarker());
        this.state = writerState;
        this.flags.claimed = true;
    }

    /**
     * Replays held chunks with replay set, stopping as soon as state leaves WRITING, for example
     * when writeSamples cannot open a segment.
     */
    public final void writeHeld(SessionStart source, Throttle held) throws InterruptedException {
        for (float[] chunk : (ArrayList<float[]>) held.timings) {
            if (this.state != WriterState.WRITING) {
                return;
            }
            int length = chunk.length;
            writeSamples(source, chunk, length, true);
        }
    }

    // Milliseconds since the last stop, rounded to 100 ms, if it lies within the last hour.
    public final Integer sessionTimeBudget() {
        // Example: 12349 ms since the last stop gives (12349 + 50) / 100 * 100 = 12300, and 12350
        // rounds up to 12400; a stop time in the future or more than an hour old gives null.
        Long l = (Long) this.sharedState.lastStopAt;
        if (l != null) {
            long longValue = l.longValue();
            long elapsed = this.now - longValue;
            if (elapsed >= 0 && elapsed <= 3600000) {
                return Integer.valueOf((int) Math.min((elapsed + 50) / 100 * 100, 3600000L));
            }
        }
        return null;
    }

    /**
     * Adds a take only if its start lies after the last take, so takes stay strictly increasing.
     * Example: 48000 consumed at 16000 Hz gives startMs 3000.
     */
    public final void addChunk(Segment segment, int index) {
        this.flags.getClass();
        segment.pending.add(new PendingMarker());
        long startMs = (segment.consumedSamples + 0) * 1000 / segment.sampleRate;
        // children must not be empty, since last throws on an empty list; each segment opened by
        // this class gets its 0 ms take first.
        if (startMs > ((Take) CollectionsKt.last(segment.children)).startMs) {
            segment.children.add(new Take(startMs, index));
            Recorder recorder = segment.parent;
            // The dispatched task gets a copy, so takes added later do not change the list it
            // sees.
            List takes = CollectionsKt.toList(segment.children);
            RecordingSession session = (RecordingSession) recorder;
            // After a stop the take is still recorded, but no update is dispatched.
            if (session.stopped || session.finished) {
                return;
            }
            session.executor.execute(new DispatchTask(18, session, takes));
        }
    }

    /**
     * Drops the held chunks, gracefully releases the segment, opens a fresh one with a 0 ms take
     * and replays the chunks into it; if no segment opens, the chunks are lost and state becomes
     * OFF.
     */
    public final void resumeWith(SessionStart source, Segment segment, Throttle held) throws InterruptedException {
        this.heldChunks = null;
        release(segment, true);
        Segment created = createSession(source, this.sampleRate, sessionTimeBudget());
        if (created == null) {
            this.state = WriterState.OFF;
            return;
        }
        ArrayList children = created.children;
        held.getClass();
        long startMs = (long) 0 * 1000 / created.sampleRate;
        children.add(new Take(startMs, 0));
        created.pending.add(new PendingMarker());
        this.state = WriterState.WRITING;
        writeHeld(source, held);
    }

    /**
     * Releases the segment now, or schedules a delayed flush once the window has passed; strict
     * also releases when the timestamp precedes lastTimestamp.
     */
    public final void scheduleFlush(Segment segment, long timestamp, boolean strict) {
        Long l = this.lastTimestamp;
        if (l == null) {
            release(segment, true);
            return;
        }
        long longValue = timestamp - l.longValue();
        if (strict && longValue < 0) {
            release(segment, true);
            return;
        }
        // With 256 or more takes the limit window is ignored, leaving only the startTime floor.
        int limit = segment.children.size() >= 256 ? 0 : ((Number) this.limitProvider.invoke()).intValue();
        // Example: limit 5000 and 1200 ms elapsed give 3800, and the floor gives 300, so 3800
        // wins; a zero limit with startTime 0 gives -1 and a release now.
        long coerceAtLeast = Math.max(limit > 0 ? limit - longValue : -1L, segment.startTime > 0L ? 1500L - longValue : -1L);
        if (coerceAtLeast < 0) {
            release(segment, true);
            return;
        }
        cancelScheduled();
        // cancelScheduled has already advanced generation, so the action carries the value that
        // stays current until the next cancel.
        int next = this.generation + 1;
        this.generation = next;
        // The added millisecond keeps the delay at least 1 ms.
        long coerceAtLeast2 = Math.max(0L, coerceAtLeast) + 1L;
        PendingAction action = new PendingAction(next, 0, this);
        Object value = Schedulers.executor.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
        ScheduledFuture future = ((ScheduledExecutorService) value)
                .schedule(new app.codec.ActionTask(12, action), coerceAtLeast2, TimeUnit.MILLISECONDS);
        // Kept so that cancelScheduled can cancel the pending future.
        this.scheduledTask = new ContextFactory(18, future);
    }

    public final Segment createSession(SessionStart source, int rate, Integer timeBudget) {
        // Cleared first, so a failed open leaves no current segment.
        this.currentSession = null;
        if ((Boolean) enabledCheck.invoke()) {
            // The request carries the next session number, one past the stored count, and the time
            // budget.
            ReaskSession holder = new ReaskSession(sharedState.sessionCount + 1, timeBudget);
            Recorder activeSession = (Recorder) consentFunction.invoke(source, holder);
            if (activeSession != null) {
                TakeSequenceStore shared = sharedState;
                // The count rises only when a session actually opened.
                synchronized (shared) {
                    shared.sessionCount++;
                    shared.persist();
                }
                Segment segment = new Segment(activeSession, coreCallback.invoke(source), rate, holder);
                this.currentSession = segment;
                return segment;
            }
        }
        return null;
    }

    /**
     * Tears down without grace: held chunks, the pending index and needsSession are dropped, and
     * state is set OFF only while a source is active.
     */
    public final synchronized void reset() {
        heldChunks = null;
        pendingCount = null;
        needsSession = false;
        if (sessionSource != null) {
            state = WriterState.OFF;
        }
        resetTimer();
        // With lastTimestamp null, a later scheduleFlush releases at once.
        lastTimestamp = null;
        Segment segment = currentSession;
        if (segment != null) {
            release(segment, false);
        }
    }

    /**
     * Ends the current stream; a second call returns at once because sessionSource is cleared.
     */
    public final synchronized void finish(boolean closed) throws InterruptedException {
        SessionStart session = sessionSource;
        if (session == null) {
            return;
        }
        this.sessionSource = null;
        pendingCount = null;
        Throttle throttle = heldChunks;
        heldChunks = null;
        // Held chunks become a take with their saved index and are written before the stop is
        // recorded.
        if (throttle != null) {
            Segment segment = currentSession;
            if (segment != null) {
                addChunk(segment, throttle.index);
                state = WriterState.WRITING;
                writeHeld(session, throttle);
            }
        }
        boolean claimed = false;
        if (recordedMs > 0 && this.flags.claimed) {
            claimed = true;
        }
        this.state = WriterState.OFF;
        this.needsSession = false;
        long longValue = ((Number) this.clock.invoke()).longValue();
        // An unclaimed stop leaves lastTimestamp and the shared lastStopAt unchanged.
        if (claimed) {
            this.lastTimestamp = Long.valueOf(longValue);
            TakeSequenceStore shared = this.sharedState;
            synchronized (shared) {
                shared.lastStopAt = Long.valueOf(longValue);
                shared.persist();
            }
        }
        Segment segment2 = this.currentSession;
        if (segment2 == null) {
            return;
        }
        if (claimed) {
            segment2.closed = closed;
            // Half a second of samples, e.g. 16000 Hz gives 8000. The positive value makes
            // scheduleFlush apply its 1500 ms floor.
            segment2.startTime = ((long) segment2.sampleRate) * 500 / 1000;
        }
        // The delayed flush is used only when samples were written, recording is active and
        // enabled, nothing is paused and room remains; otherwise the segment is released now.
        if (segment2.consumedSamples != 0L && !paused && (Boolean) enabledCheck.invoke()
                && ((RecordingSession) segment2.parent).isActive() && segment2.remaining() != 0L) {
            // elapsed is 0 here on a claimed stop, so the delay is max(limit, 1500); a zero limit
            // gives 1500 and the task runs after 1501 ms.
            scheduleFlush(segment2, longValue, false);
            return;
        }
        release(segment2, true);
    }

    /**
     * Writes length samples from buffer across as many segments as needed, queuing each slice on
     * the session's executor and throttling while that queue is backed up.
     */
    public final void writeSamples(SessionStart source, float[] buffer, int length, boolean replay) throws InterruptedException {
        int offset = 0;
        int left = length;
        while (left > 0) {
            Segment segment = currentSession;
            if (segment == null) {
                // A new segment opens only after a previous one filled; otherwise writing stops in
                // state OFF.
                if (!needsSession) {
                    state = WriterState.OFF;
                    return;
                }
                needsSession = false;
                segment = createSession(source, sampleRate, 0);
                if (segment == null) {
                    this.state = WriterState.OFF;
                    return;
                }
                segment.children.add(new Take(0L, 0));
                segment.pending.add(new PendingMarker());
                this.flags.getClass();
            }
            // A full segment gives 0; the check below then releases it and the next pass opens
            // another.
            int chunkSize = (int) Math.min(left, segment.remaining());
            Recorder recorder = segment.parent;
            int sampleRate = segment.sampleRate;
            RecordingSession session = (RecordingSession) recorder;
            if (!session.stopped && !session.finished && chunkSize > 0) {
                // Allows a backlog of 10 s of samples, minus room for this chunk. Example: 16000
                // Hz gives 160000, and a 1600-sample chunk lowers the threshold to 158400.
                long limit = sampleRate * 10000L / 1000;
                long max = Math.max(limit - ((long) chunkSize), 0L);
                boolean drained = true;
                // Wait up to two seconds for the queue to drain; stop the session if it doesn't.
                if (session.streamToken.get() > max) {
                    // Deadline two seconds ahead in nanoseconds; each wait is recomputed from it
                    // in milliseconds.
                    long deadline = 2000L * 1000000 + System.nanoTime();
                    drained = false;
                    synchronized (session.stateLock) {
                        while (true) {
                            if (session.streamToken.get() <= max) {
                                drained = true;
                                break;
                            }
                            long waitMs = (deadline - System.nanoTime()) / 1000000;
                            if (waitMs <= 0) {
                                break;
                            }
                            session.stateLock.wait(waitMs);
                        }
                    }
                    if (!drained) {
                        // Queue did not drain in time: the session is marked stopped and a
                        // callback is queued, and a rejected submit is ignored.
                        session.stopped = true;
                        try {
                            session.executor.execute(new CallbackRunner(session, 1));
                        } catch (RejectedExecutionException ignored) {
                        }
                    }
                }
                if (drained) {
                    // The task runs later on the executor, so it gets its own copy of the slice.
                    float[] chunk = ArraysKt.copyOfRange(buffer, offset, offset + chunkSize);
                    // The counter rises before the task is queued, so the next chunk's backlog
                    // check already includes this one.
                    session.streamToken.addAndGet(chunkSize);
                    session.executor.execute(new FloatWriteTask(session, chunk, sampleRate, chunkSize));
                }
            }
            // consumedSamples advances even when the slice was not sent, so take start times
            // follow the input stream.
            segment.consumedSamples += chunkSize;
            if (replay) {
                ((PendingMarker) CollectionsKt.last(segment.pending)).getClass();
            } else {
                ((PendingMarker) CollectionsKt.last(segment.pending)).getClass();
            }
            offset += chunkSize;
            left -= chunkSize;
            // A full segment is marked closed and released, and needsSession lets the loop open
            // the next one.
            if (segment.remaining() == 0L) {
                segment.closed = true;
                release(segment, true);
                needsSession = true;
            }
        }
    }
}
