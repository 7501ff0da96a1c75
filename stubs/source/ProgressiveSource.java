// Stand-in for media3's ProgressiveMediaPeriod as its seek-map handler reads it (DispatchTask default kind), under
// the name its callers use: positionMap = seekMap, metadata = icyHeaders, durationUs, lengthKnown, live, dataType,
// prepared, callback.onSourceInfoRefreshed, finishPrepare = maybeFinishPrepare.
package source;

import extract.PositionMap;

public class ProgressiveSource {
    public interface Callback {
        void onSourceInfoRefreshed(long durationUs, boolean seekable, boolean live);
    }

    public PositionMap positionMap;
    public Object metadata;
    public long durationUs;
    public boolean lengthKnown;
    public boolean live;
    public int dataType;
    public boolean prepared;
    public Callback callback;

    public void finishPrepare() {
        prepared = positionMap != null;
    }
}
