// Stand-in for media3's DefaultHlsPlaylistTracker.MediaPlaylistBundle, under the name its callers use: refresh =
// loadPlaylist(allowDeferred), load = loadPlaylistImmediately(uri), loading = whether a load is pending.
package tracker;

import android.net.Uri;

public class MediaBundle {
    public boolean loading;
    public Uri lastRequested;
    public int loads;

    public void refresh(boolean allowDeferred) {
        loading = true;
    }

    public void load(Uri uri) {
        lastRequested = uri;
        loads++;
    }
}
