// Stand-in for media3's AudioRendererEventListener.EventDispatcher, under the name its callers use: handler = where
// events are posted, host = the listener (the player) that receives them.
package sink;

import android.os.Handler;

import player.PlayerHost;

public class Found {
    public final Handler handler;
    public final PlayerHost host;

    public Found(Handler handler, PlayerHost host) {
        this.handler = handler;
        this.host = host;
    }
}
