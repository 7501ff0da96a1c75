// Stand-in for media3's androidx.media3.exoplayer.source.CompositeMediaSource, under the name its callers use:
// c = the media source event dispatcher, d = the DRM event dispatcher; t = getMediaPeriodIdForChildMediaPeriodId,
// v = getWindowIndexForChildWindowIndex, u = getMediaTimeForChildMediaTime (identity mappings by default).
package o2;

public class j_2 {
    public final h2.f_2 c = new h2.f_2(new java.util.concurrent.CopyOnWriteArrayList<>(), 0, null);
    public final h2.f_2 d = new h2.f_2(new java.util.concurrent.CopyOnWriteArrayList<>(), 0, null);

    public e0_2 t(Object childSourceId, e0_2 mediaPeriodId) {
        return mediaPeriodId;
    }

    public int v(int windowIndex, Object childSourceId) {
        return windowIndex;
    }

    public long u(long mediaTimeMs, Object childSourceId) {
        return mediaTimeMs;
    }
}
