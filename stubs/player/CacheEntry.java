// Stand-in for media3's ExoPlayerImpl.MediaSourceHolderSnapshot, under the name its callers use: timeline = its
// current timeline.
package player;

public class CacheEntry {
    public media.ProgressListener timeline;
}
