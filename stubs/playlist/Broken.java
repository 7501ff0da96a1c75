// Stand-in for a media3 HLS object holding the playlist tracker (DispatchTask kind 20; library role not identified),
// under the name its callers use: holder.value = the tracker.
package playlist;

import bridge.Holder;

public class Broken {
    public final Holder holder = new Holder();
}
