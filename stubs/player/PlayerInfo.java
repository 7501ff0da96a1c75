// Stand-in for media3's PlaybackInfo, under the name its callers use: timeline, periodId, requestedPositionUs
// (requestedContentPositionUs) and positionUs.
package player;

import media.ProgressListener;
import source.PeriodId;

public class PlayerInfo {
    public ProgressListener timeline;
    public PeriodId periodId;
    public long requestedPositionUs;
    public long positionUs;
}
