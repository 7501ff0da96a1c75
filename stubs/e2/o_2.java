// Stand-in for media3's AudioRendererEventListener.EventDispatcher, under the name its callers use: a = handler,
// b = listener (here the player's component listener, c2.c0_2). The app's app.zenbenex.ActionTask mode 1 is
// the runnable it posts for skipSilenceEnabledChanged.
package e2;

import android.os.Handler;

public class o_2 {
    public final Handler a;
    public final c2.c0_2 b;

    public o_2(Handler handler, c2.c0_2 listener) {
        this.a = handler;
        this.b = listener;
    }
}
