// Stand-in for media3's MediaMetricsListener, under the name its callers use: b = the playback session manager
// (c = getSessionForMediaPeriodId), o/p/q = the pending video, audio and text format updates, d = onEvents.
package d2;

public class k implements b_2 {
    public interface Sessions {
        String c(Object timeline, o2.e0_2 mediaPeriodId);
    }

    public final Sessions b;
    public b.f0 o;
    public b.f0 p;
    public b.f0 q;
    public c3.e_2 lastPlayer;
    public a2.l_2 lastEvents;

    public k(Sessions b) {
        this.b = b;
    }

    public void d(c3.e_2 player, a2.l_2 events) {
        lastPlayer = player;
        lastEvents = events;
    }
}
