// Stand-in for media3's PlaylistTimeline (a timeline made of the playlist's child timelines), under the name its
// callers use: timelines = the children.
package player;

import media.HttpClient;
import media.ProgressListener;

public class AudioPart implements ProgressListener {
    public final ProgressListener[] timelines;

    public AudioPart(ProgressListener[] timelines) {
        this.timelines = timelines;
    }

    @Override
    public boolean isEmpty() {
        for (ProgressListener t : timelines) {
            if (!t.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public HttpClient fillPeriod(Object uid, HttpClient period) {
        for (ProgressListener t : timelines) {
            if (!t.isEmpty()) return t.fillPeriod(uid, period);
        }
        return period;
    }
}
