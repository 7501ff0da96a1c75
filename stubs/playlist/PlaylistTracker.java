// Stand-in for media3's DefaultHlsPlaylistTracker as a primary-playlist refresh reads it (DispatchTask kind 20),
// under the name its callers use: owner.bundles = the media playlist bundles by URL.
package playlist;

import java.util.HashMap;
import java.util.Map;

public class PlaylistTracker {
    public static class Owner {
        public final Map bundles = new HashMap();
    }

    public final Owner owner = new Owner();
}
