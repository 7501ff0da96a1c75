// Stand-in for a media3 HLS playlist reference (DispatchTask kind 20), under the name its callers use: uri.
package playlist;

import android.net.Uri;

public class Segment {
    public final Uri uri;

    public Segment(Uri uri) {
        this.uri = uri;
    }
}
