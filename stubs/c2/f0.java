// Stand-in for media3's ExoPlayerImpl, under the name its callers use: n = getCurrentTimeline,
// H = verifyApplicationThread, a0 = playbackInfo, t = isPlayingAd, i = getCurrentAdGroupIndex,
// j = getCurrentAdIndexInAdGroup, l = getContentPosition.
package c2;

public class f0 implements c3.e_2 {
    public PlaybackInfo a0 = new PlaybackInfo();
    /** skipSilenceEnabled. */
    public boolean U;
    /** The player's listeners (media3 ListenerSet). */
    public ListenerSet m = new ListenerSet();

    /**
     * media3's ListenerSet: listeners are ListenerHolders (y1.h_2); e = sendEvent(flag, event), which runs the
     * app's app.zenbenex.DispatchTask (the merged class of ListenerSet's queued iterate-and-invoke) on a snapshot.
     */
    public static class ListenerSet {
        public final java.util.concurrent.CopyOnWriteArraySet<y1.h_2> listeners = new java.util.concurrent.CopyOnWriteArraySet<>();

        public void add(Object listener) {
            listeners.add(new y1.h_2(listener));
        }

        public void e(int eventFlag, y1.g_2 event) {
            new app.zenbenex.DispatchTask(new java.util.concurrent.CopyOnWriteArraySet<>(listeners), eventFlag, event, 2).run();
        }
    }

    public static class PlaybackInfo {
        public v1.o0_2 a = new v1.o0_2();
        public o2.e0_2 b = new o2.e0_2(new Object(), -1, -1, -1);
    }

    public v1.o0_2 n() {
        return a0.a;
    }

    public void H() {
    }

    public boolean t() {
        return a0.b.b != -1;
    }

    public int i() {
        return a0.b.b;
    }

    public int j() {
        return a0.b.c;
    }

    public long l() {
        return 0L;
    }
}
