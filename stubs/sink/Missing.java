// Stand-in for one of media3 AudioRendererEventListener.EventDispatcher's posted lambdas (DispatchTask kind 13),
// under the name its callers use: (dispatcher, config, kind); run hands the audio-track event to the listener.
package sink;

public class Missing implements Runnable {
    public final Found dispatcher;
    public final Object config;
    public final int kind;
    public volatile boolean delivered;

    public Missing(Found dispatcher, Object config, int kind) {
        this.dispatcher = dispatcher;
        this.config = config;
        this.kind = kind;
    }

    @Override
    public void run() {
        delivered = true;
    }
}
