/*
 * Tracks one recording segment under a Recorder, counting consumed samples against a budget of
 * 1200 times the sample rate, which remaining() reports.
 */
package app.audio2;

import java.util.ArrayList;

public final class Segment {
   public final int sampleRate;
   public long consumedSamples;
   public long startTime;
   public boolean closed;
   public final ArrayList children;
   public final ArrayList pending;
   public final Recorder parent;
   public final Object tile;

   public Segment(Recorder parent, Object tile, int sampleRate, ReaskSession session) {
      this.parent = parent;
      this.tile = tile;
      this.sampleRate = sampleRate;
      this.children = new ArrayList<>();
      this.pending = new ArrayList<>();
   }

   /**
    * sampleRate times 1200, less consumedSamples; sampleRate 3 with 1000 consumed leaves 2600.
    */
   public final long remaining() {
      // The result goes negative once consumedSamples passes the budget.
      return this.sampleRate * 1200L - this.consumedSamples;
   }
}
