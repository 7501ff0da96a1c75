// Stand-in for media3's ExoPlayerImpl as an audio renderer's event dispatcher reaches it (DispatchTask kind 12),
// under the name its callers use: core.events = its analytics collector.
package player;

import events.EventCollector;

public class PlayerHost {
    public static class Core {
        public final EventCollector events = new EventCollector();
    }

    public final Core core = new Core();
}
