package app.audio2;

import java.util.ArrayList;

public final class Segment {
   public final int rangeStart;
   public long elapsed;
   public long timestamp;
   public boolean done;
   public final ArrayList parts;
   public final ArrayList results;
   public final Recorder owner;
   public final Object tile;

   public Segment(Recorder owner, Object tile, int rangeStart, ReaskSession session) {
      this.owner = owner;
      this.tile = tile;
      this.rangeStart = rangeStart;
      this.parts = new ArrayList<>();
      this.results = new ArrayList<>();
   }

   /**
    * rangeStart times 1200, less elapsed; rangeStart 3 with 1000 elapsed leaves 2600.
    */
   public final long remaining() {
      return this.rangeStart * 1200L - this.elapsed;
   }
}
