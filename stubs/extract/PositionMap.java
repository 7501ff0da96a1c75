// Stand-in for media3's SeekMap, under the name its callers use: durationUs = getDurationUs, seekable = isSeekable.
package extract;

public interface PositionMap {
    long durationUs();

    boolean seekable();
}
