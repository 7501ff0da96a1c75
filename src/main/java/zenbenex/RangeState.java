package zenbenex;

/** A Rice partitioning choice for one FLAC subframe: its estimated bits, partition order and parameters (int[]). */
public final class RangeState {
    public long cost;
    public int order;
    public Object params;
}
