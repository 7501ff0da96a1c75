// Stand-in for media3's SeekMap.Unseekable (a fixed duration, not seekable), under the name its callers use.
package extract;

public class FixedPositionMap implements PositionMap {
    private final long durationUs;

    public FixedPositionMap(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public long durationUs() {
        return durationUs;
    }

    @Override
    public boolean seekable() {
        return false;
    }
}
