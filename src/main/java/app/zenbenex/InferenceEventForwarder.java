/*
 * Turns inference lifecycle callbacks into telemetry records queued with withPage on the host's
 * telemetry queue, and drives the host session's take recorder. drain starts a take: it closes any
 * unfinished one, resets the recorder, may keep the previous segment and fires take_start. fill
 * feeds audio into that take and does nothing until drain has set one; prepare ends it, queues
 * session totals and fires take_end. Download, model-load and backend-fallback records pass the
 * revision through CanonicalNames, while bind queues chunk timings and token scores. drain and
 * fill lock the same recorder, and the logger gets true at take start and false at take end.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.BranchLambda;
import app.audio2.Ask;
import app.audio2.RecordingSession;
import app.audio2.AudioStreamer;
import app.audio2.Segment;
import app.audio2.SharingManager;
import app.audio2.Event;
import app.audio2.ClaimGate;
import app.audio2.WriterState;
import app.cloud.MetricsUpdater;
import app.cloud.Category;
import app.cloud.CloudManager;
import app.cloud.DownloadRecord;
import app.cloud.EventData;
import app.cloud.UsageCountAction;
import app.cloud.SessionEnd;
import app.cloud.SessionStart;
import app.cloud.DailyStore;
import app.codec.DispatchTask;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class InferenceEventForwarder implements DownloadObserver {
   public final CloudManager host;
   public final kotlin.jvm.functions.Function0 inputRoute;
   public final kotlin.jvm.functions.Function1 logger;
   public final String platformTag;

   public InferenceEventForwarder(CloudManager host, kotlin.jvm.functions.Function0 inputRoute, kotlin.jvm.functions.Function1 logger) {
      this.host = host;
      this.inputRoute = inputRoute;
      this.logger = logger;
      this.platformTag = "android";
   }

   /**
    * NPU yields "npu:" plus soc, for example "npu:unknown" when soc is null; any other backend
    * yields "cpu".
    */
   public static String describeBackend(Backend backend, String soc) {
      if (backend == Backend.NPU) {
         return "npu:".concat(soc == null ? "unknown" : soc);
      }
      return "cpu";
   }

   @Override
   public final void drain(SessionInfo info) throws InterruptedException {
      this.logger.invoke(Boolean.TRUE);
      String route = "unknown";
      // If the route supplier throws, the take is still recorded with route "unknown".
      try {
         route = (String) this.inputRoute.invoke();
      } catch (Exception ignored) {
      }

      CloudManager host = this.host;
      ConcurrentHashMap canonical = CanonicalNames.canonicalNames;
      String name = CanonicalNames.canonicalize(info.revision);
      String context = info.context;
      String backend = describeBackend(info.backend, info.soc);
      int sampleRate = info.sampleRate;
      String weights = info.weightsSha256;
      String known = CanonicalNames.keepIfKnown(info.revision);
      SessionStart start = new SessionStart(name, context, backend, sampleRate, route, weights, known);
      DailyStore queue = host.telemetryQueue;
      queue.withPage(new BranchLambda(18, start, queue));
      SharingManager session = host.session;
      AudioStreamer recorder = session.takes;
      // The whole reset runs under the recorder's lock, which fill also takes, so audio never
      // lands in a half-reset recorder.
      synchronized (recorder) {
         // A take that never got its end call is closed with finish(false), the flag prepare
         // passes for unfinished takes, and its segment is released.
         if (recorder.sessionSource != null) {
            recorder.finish(false);
            Segment segment = recorder.currentSession;
            if (segment != null) {
               recorder.release(segment, true);
            }
         }

         long now = ((Number) recorder.clock.invoke()).longValue();
         recorder.sessionSource = start;
         recorder.now = now;
         recorder.sampleRate = 0;
         recorder.recordedMs = 0L;
         recorder.pendingCount = null;
         recorder.heldChunks = null;
         recorder.needsSession = false;
         recorder.flags = new ClaimGate();
         WriterState state;
         // Writing waits only when enabledCheck allows it; OFF also resets the recorder at once.
         if ((Boolean) recorder.enabledCheck.invoke()) {
            state = WriterState.WAITING;
         } else {
            state = WriterState.OFF;
         }

         recorder.state = state;
         if (state == WriterState.OFF) {
            recorder.reset();
         }

         Segment segment = recorder.currentSession;
         if (segment != null) {
            recorder.cancelScheduled();
            segment.startTime = 0L;
            int maxGap = ((Number) recorder.limitProvider.invoke()).intValue();
            Long lastEnd = recorder.lastTimestamp;
            // The previous segment is kept only if every condition holds: waiting state, a
            // positive gap limit, a known last end within that limit, not paused, an active
            // parent, space remaining, fewer than 256 children and the same tile as the new take;
            // otherwise it is released.
            if (recorder.state == WriterState.WAITING && maxGap > 0 && lastEnd != null && now - lastEnd <= maxGap && !recorder.paused
                  && ((RecordingSession) segment.parent).isActive() && segment.remaining() > 0L && segment.children.size() < 256
                  && kotlin.jvm.internal.Intrinsics.areEqual(segment.tile, recorder.coreCallback.invoke(start))) {
               // Gap since the previous take, clamped to a minute and rounded to the nearest 100 ms.
               long gap = kotlin.ranges.RangesKt.coerceIn(now - lastEnd, 0L, 60000L) + 50;
               long step = 100;
               // For example, 1234 ms since the last take becomes 1284 and then 1200, and a gap of
               // several minutes is capped at 60000.
               recorder.pendingCount = (int) (gap / step * step);
            } else {
               recorder.release(segment, true);
            }
         }
      }

      session.cancelPending();
      // ask is read before applyEvent runs, so the prompt check uses the state from before
      // take_start.
      Ask ask = session.store.tracker.ask;
      session.applyEvent(new Event("take_start", null, null, null, null, null, 62));
      // An ask not yet shown, or any ask of kind card, is dismissed when a take starts.
      if (ask != null && (!ask.shown || ask.kind.equals("card"))) {
         session.dismissCurrent();
      }
   }

   @Override
   public final void onFailure(DownloadResult result) {
      String revision = result.revision;
      boolean ok = result.ok;
      // Nothing is recorded for a success that moved no network bytes or for an empty revision;
      // failures with zero bytes are still recorded.
      if (ok && result.networkBytes == 0L || revision.length() == 0) {
         return;
      }

      // The tag depends on a case-sensitive "npu" prefix of the role, giving "android-npu" or
      // "android-cpu".
      boolean npu = kotlin.text.StringsKt.startsWith(result.role, "npu", false);
      String tag = this.platformTag.concat(npu ? "-npu" : "-cpu");
      String name = CanonicalNames.canonicalize(revision);
      long bytes = result.networkBytes;
      boolean succeeded = result.ok;
      boolean resumed = result.resumedFrom > 0L;
      String known = CanonicalNames.keepIfKnown(revision);
      String reason;
      // Success carries a null reason; a failure without one is recorded as "other".
      if (ok) {
         reason = null;
      } else {
         reason = result.failureReason;
         if (reason == null) {
            reason = "other";
         }
      }

      DownloadRecord record = new DownloadRecord(name, tag, bytes, succeeded, resumed, known, reason);
      DailyStore queue = this.host.telemetryQueue;
      queue.withPage(new BranchLambda(13, record, queue));
   }

   @Override
   public final void bind(SessionInfo info, ChunkStats stats, ValueHolder tokens) {
      double computeMs = stats.computeMs;
      double audioMs = stats.audioMs;
      DailyStore queue = this.host.telemetryQueue;
      // Compute and audio times are queued for every chunk, even one that decoded no tokens.
      queue.withPage(new MetricsUpdater(queue, computeMs, audioMs));
      Object list = tokens.value;
      if (!((Collection) list).isEmpty()) {
         boolean empty = ((Collection) list).isEmpty();
         int index = 0;
         float[] confidences;
         collect: {
            // Confidences are only reported when every token has one.
            if (!empty) {
               // For confidences 0.9, null and 0.8 the scan stops at the second token and leaves
               // confidences null, while all three margins are still queued.
               Iterator iterator = ((Iterable) list).iterator();
               while (iterator.hasNext()) {
                  if (((DecodedToken) iterator.next()).confidenceValue == null) {
                     confidences = null;
                     break collect;
                  }
               }
            }

            int size = ((List) list).size();
            confidences = new float[size];
            for (int tokenIndex = 0; tokenIndex < size; tokenIndex++) {
               Float confidence = ((DecodedToken) ((List) list).get(tokenIndex)).confidenceValue;
               confidences[tokenIndex] = confidence;
            }
         }

         int size = ((List) list).size();
         float[] margins = new float[size];
         for (; index < size; index++) {
            margins[index] = ((DecodedToken) ((List) list).get(index)).margin;
         }

         queue.withPage(new ReviewTask(queue, margins, confidences, 2));
      }
   }

   @Override
   public final void release(ModelLoadInfo info) {
      ConcurrentHashMap canonical = CanonicalNames.canonicalNames;
      String revision = info.revision;
      String name = CanonicalNames.canonicalize(revision);
      String context = info.context;
      String backend = describeBackend(info.backend, info.soc);
      double loadMs = info.loadMs;
      boolean cold = info.cold;
      String known = CanonicalNames.keepIfKnown(revision);
      // Load time and the cold flag go out with the same name, backend label and known-revision
      // fields that take starts use.
      EventData event = new EventData(name, context, backend, loadMs, cold, known);
      DailyStore queue = this.host.telemetryQueue;
      queue.withPage(new BranchLambda(15, event, queue));
   }

   @Override
   public final void fill(SessionInfo info, float[] samples, int sampleRate) throws InterruptedException {
      CloudManager host = this.host;
      int length = samples.length;
      SharingManager session = host.session;
      AudioStreamer recorder = session.takes;
      synchronized (recorder) {
         SessionStart take = recorder.sessionSource;
         // Without an open take from drain, or with empty samples or a non-positive rate, the
         // chunk is ignored.
         if (take != null) {
            if (length > 0 && sampleRate > 0) {
               if (recorder.state == WriterState.WAITING) {
                  // A waiting take calls startWriting with this chunk's rate; the chunk is then
                  // used only if the state is not OFF and its rate equals recorder.sampleRate,
                  // which drain reset to 0.
                  recorder.startWriting(take, sampleRate);
               }

               WriterState state = recorder.state;
               if (state != WriterState.OFF && sampleRate == recorder.sampleRate) {
                  long written = recorder.recordedMs;
                  long count = length;
                  // recordedMs grows by the chunk's sample count whether the chunk is written or
                  // held.
                  recorder.recordedMs = written + count;
                  if (state == WriterState.WRITING) {
                     recorder.writeSamples(take, samples, length, true);
                     return;
                  }

                  // Chunks arriving while not writing are held as copies, so later changes to the
                  // caller's array do not touch them; once their running total exceeds the
                  // segment's remaining space, resumeWith is called, and with no holder or segment
                  // the chunk is dropped.
                  Throttle pending = recorder.heldChunks;
                  if (pending == null) {
                     return;
                  }

                  Segment segment = recorder.currentSession;
                  if (segment == null) {
                     return;
                  }

                  ((ArrayList) pending.timings).add(kotlin.collections.ArraysKt.copyOfRange(samples, 0, length));
                  if ((pending.nextAllowedNanos += count) > segment.remaining()) {
                     recorder.resumeWith(take, segment, pending);
                  }
                  return;
               }
               return;
            }
            return;
         }
      }
   }

   @Override
   public final void attach(BackendChoice choice) {
      String revision = choice.revision;
      String reason = choice.reason;
      // Only CPU choices whose reason is known or starts with failover_ are recorded; NPU choices
      // and other reasons queue nothing.
      if (choice.backend == Backend.CPU && (BackendChoice.KNOWN_REASONS.contains(reason) || kotlin.text.StringsKt.startsWith(reason, "failover_", false))) {
         Category category;
         switch (reason) {
            case "thermal":
               category = Category.THERMAL;
               break;
            case "memory":
               category = Category.MEMORY;
               break;
            case "failover_non_finite":
               category = Category.NON_FINITE;
               break;
            case "hang":
            case "compile_error":
            case "crash":
            case "load_error":
               category = Category.MODEL_LOAD;
               break;
            case "denylist":
               category = Category.OTHER;
               break;
            case "failover_deadline":
               category = Category.DEADLINE;
               break;
            case "failover_out_of_range":
               category = Category.NON_FINITE;
               break;
            case "compile_timeout":
               category = Category.MODEL_LOAD;
               break;
            // Any other qualifying reason, including unlisted failover_ reasons, falls into
            // NPU_UNAVAILABLE.
            default:
               category = Category.NPU_UNAVAILABLE;
               break;
         }

         String name = CanonicalNames.canonicalize(revision);
         String context = choice.context;
         // The from label always describes the NPU on the given soc, since only CPU choices reach
         // this point.
         String from = describeBackend(Backend.NPU, choice.soc);
         String known = CanonicalNames.keepIfKnown(revision);
         DailyStore queue = this.host.telemetryQueue;
         queue.withPage(new UsageCountAction(queue, name, context, from, known, category));
      }
   }

   @Override
   public final void onReady(DownloadFailedException error) {
      // Each such error is reported under "manifest" with the exception class's simple name and
      // the exception itself.
      String simpleName = DownloadFailedException.class.getSimpleName();
      CloudManager.reportError(this.host, "manifest", simpleName, error, 24);
   }

   @Override
   public final void onStop(DownloadProgress progress) {
   }

   @Override
   public final void prepare(SessionInfo info, SessionStats stats) throws InterruptedException {
      boolean finished = kotlin.jvm.internal.Intrinsics.areEqual(stats.outcome, "finished");
      CloudManager host = this.host;
      double audioSeconds = stats.audioSeconds;
      int speechFrames = stats.speechFrames;
      // A take with no audio counts as cancelled whatever its outcome.
      boolean cancelled = audioSeconds <= 0.0;
      String outcome = stats.outcome;
      // For example, finished with endedBy HIDDEN gives "interrupted", finished otherwise
      // "normal", failed "error" and any other outcome "cancelled".
      String endReason = kotlin.jvm.internal.Intrinsics.areEqual(outcome, "finished")
            ? kotlin.collections.CollectionsKt.contains((Iterable) kotlin.collections.ArraysKt.toSet(new String[]{"BACKGROUND", "HIDDEN", "INTERRUPTED"}), stats.endedBy)
            ? "interrupted" : "normal" : kotlin.jvm.internal.Intrinsics.areEqual(outcome, "failed") ? "error" : "cancelled";
      SessionEnd end = new SessionEnd(audioSeconds, finished, finished, stats.audioMs, stats.computeUs, speechFrames,
            stats.silenceFrames, (Map) stats.tokens, cancelled, endReason);
      DailyStore queue = host.telemetryQueue;
      queue.withPage(new BranchLambda(17, queue, end));
      SharingManager session = host.session;
      session.takes.finish(finished);
      // take_end uses "cancelled" when there was no audio, overriding endReason, while the
      // SessionEnd record keeps endReason; a result action other than "none" schedules follow-up
      // work.
      if (!kotlin.jvm.internal.Intrinsics.areEqual(session.applyEvent(new Event("take_end", cancelled ? "cancelled" : endReason,
            speechFrames * 40L, session.isEligible() && session.presenter != null, null, null, 48)).action, "none")) {
         session.cancelPending();
         // The ref is filled with the task after construction and is the same ref the task was
         // built with; the task is also kept as pendingAction.
         kotlin.jvm.internal.Ref.ObjectRef ref = new kotlin.jvm.internal.Ref.ObjectRef();
         DispatchTask task = new DispatchTask(19, session, ref);
         ref.element = task;
         session.pendingAction = task;
         ScheduledFuture future = null;
         try {
            Object executor = session.lazyValue.getValue();
            future = ((ScheduledExecutorService) executor).schedule((Runnable) ref.element, session.staggerDelayMs, TimeUnit.MILLISECONDS);
         } catch (RejectedExecutionException ignored) {
         }

         // After a rejected schedule the timer is null, while pendingAction still holds the task.
         session.staggerTimer = future;
      }

      // Flush telemetry once at least 15 minutes have passed since the last activity.
      if (host.lastActiveTime != 0L && ((Number) host.environment.timeSource.invoke()).longValue() - host.lastActiveTime >= 900000L) {
         host.flushTelemetry();
      }

      // Pairs with the true sent at the start of drain.
      this.logger.invoke(Boolean.FALSE);
   }
}
