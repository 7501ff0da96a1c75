// Stand-in for media3's ExoPlayerImpl as its playback-info update handler reads it (DispatchTask kind 7), under the
// name its callers use: pendingAcks/pendingReason/pendingDiscontinuity = pendingOperationAcks etc., info = the
// current PlaybackInfo, maskIndex/maskPositionMs = the masking window, holders = mediaSourceHolderSnapshots, period
// = the scratch Period, apply = updatePlaybackInfo (keeps the new info).
package player;

import java.util.ArrayList;
import java.util.List;

import media.HttpClient;

public class Sanitizer {
    public int pendingAcks;
    public int pendingReason;
    public boolean pendingDiscontinuity;
    public PlayerInfo info = new PlayerInfo();
    public int maskIndex = -1;
    public long maskPositionMs;
    public final List holders = new ArrayList();
    public final HttpClient period = new HttpClient();

    public void apply(PlayerInfo playbackInfo, int timelineChangeReason, boolean positionDiscontinuity,
                      int discontinuityReason, long discontinuityWindowStartPositionUs, int oldMaskingIndex,
                      boolean repeatCurrentMediaItem) {
        this.info = playbackInfo;
    }
}
