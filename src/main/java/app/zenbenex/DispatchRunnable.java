/*
 * Runs releaseAccel on its target; every variant casts the target to CoreEngine, so any other
 * CoreCallback throws ClassCastException when run.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreCallback;
import ai.quaroren.tajweedformer.core.CoreEngine;

public final class DispatchRunnable implements Runnable {
   public final int variant;
   public final CoreCallback target;

   public DispatchRunnable(CoreCallback target, int variant) {
      this.variant = variant;
      this.target = target;
   }

   @Override
   public final void run() {
      // Every variant releases the engine.
      switch (this.variant) {
      case 0:
         ((CoreEngine) this.target).releaseAccel();
         return;
      case 1:
         ((CoreEngine) this.target).releaseAccel();
         return;
      default:
         ((CoreEngine) this.target).releaseAccel();
         return;
      }
   }
}
