/*
 * Opens a recognition session for a model when invoked. It checks the sample rate, then, holding
 * the model's lock, checks that the model is not closed and has no session. It then loads the
 * engine, builds a session record, stores the new session on the model and passes the record to
 * each registered listener. Listener failures are swallowed, and any other failure propagates
 * unchanged through sneakyThrow.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreEngine;
import app.audio.AudioLoader;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OpenSessionBlock extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
   public final Model owner;
   public final int sampleRate;
   public final AudioLoader settings;

   public OpenSessionBlock(Model owner, int sampleRate, AudioLoader settings) {
      super(0);
      this.owner = owner;
      this.sampleRate = sampleRate;
      this.settings = settings;
   }

   @Override
   public final Object invoke() {
      try {
         Model owner = this.owner;
         int rate = this.sampleRate;
         Set select = this.settings.tags();
         boolean cpuOnly = this.settings.backend == ComputeMode.CPU;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(select, "select");
         // Accepts 8000 to 48000 inclusive: 48000 passes, while 7999 and 48001 throw
         // AudioFormatException before the lock is taken.
         if (8000 > rate || rate >= 48001) {
            throw new AudioFormatException(rate + " Hz (the resampler takes 8000 to 48000)");
         }

         RecognitionSession session;
         synchronized (owner.lock) {
            if (owner.closed) {
               throw new SessionClosedEvent();
            }

            if (owner.watcher != null) {
               throw new SessionOpenEvent();
            }

            ManagedResource resource = owner.loadEngine(rate);
            // CPU is chosen when CPU mode was requested or the engine reports no accelerator;
            // otherwise NPU.
            SessionInfo info = owner.createRecord(rate, cpuOnly ? Backend.CPU : (((CoreEngine) resource).accelReady ? Backend.NPU : Backend.CPU));
            session = owner.watcher = new RecognitionSession(owner, info, resource, select, cpuOnly);

            // Listeners run while the model's lock is still held.
            for (DownloadObserver callback : (CopyOnWriteArrayList<DownloadObserver>) ListenerRegistry2.listeners) {
               try {
                  kotlin.jvm.internal.Intrinsics.checkNotNull(callback);
                  callback.drain(info);
               } catch (Throwable ignored) {
                  // a failing listener does not stop the session from opening
               }
            }
         }

         return session;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
