// Stand-in for media3's ExoPlayerImpl.ComponentListener, under the name its callers use: a = the player
// (ExoPlayerImpl, c2.f0) it reports to.
package c2;

public class c0_2 {
    public final f0 a;

    public c0_2(f0 player) {
        this.a = player;
    }
}
