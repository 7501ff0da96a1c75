package app.audio2;

import java.util.ArrayList;

public final class Segment {
   public final int units;
   public long consumedMs;
   public long startTime;
   public boolean closed;
   public final ArrayList children;
   public final ArrayList pending;
   public final Recorder parent;
   public final Object tile;

   public Segment(Recorder parent, Object tile, int units, ReaskSession session) {
      this.parent = parent;
      this.tile = tile;
      this.units = units;
      this.children = new ArrayList<>();
      this.pending = new ArrayList<>();
   }

   /**
    * units (the sample rate) times 1200, less consumedMs (samples); units 3 with 1000 elapsed leaves 2600.
    */
   public final long remaining() {
      return this.units * 1200L - this.consumedMs;
   }
}
