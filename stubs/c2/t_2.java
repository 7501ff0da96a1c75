// Stand-in for media3's ExoPlayerImpl listener-event lambdas (one R8 class; kind picks the event), under the
// name its callers use: kind 2 = listener.onSkipSilenceEnabledChanged(value). It is a ListenerSet Event (y1.g_2).
package c2;

public class t_2 implements y1.g_2 {
    /** media3's Player.Listener, with the one callback used here. */
    public interface Listener {
        void onSkipSilenceEnabledChanged(boolean enabled);
    }

    public final int kind;
    public final boolean value;

    public t_2(int kind, boolean value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void a(Object listener) {
        if (kind == 2 && listener instanceof Listener) {
            ((Listener) listener).onSkipSilenceEnabledChanged(value);
        }
    }
}
