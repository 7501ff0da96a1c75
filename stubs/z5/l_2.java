// Stand-in for the geolocator plugin's PositionChangedCallback, under the name its callers use: a = onPositionChanged.
package z5;

import android.location.Location;

public interface l_2 {
    void a(Location location);
}
