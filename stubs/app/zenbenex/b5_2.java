// Stand-in for the geolocator plugin's LocationMapper, under the name its callers use: f = toHashMap.
package app.zenbenex;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

public final class b5_2 {
    private b5_2() {
    }

    /**
     * Puts every field unconditionally and skips is_mocked, unlike geolocator's LocationMapper,
     * which adds altitude, accuracy, speed and heading only when the Location has them.
     */
    public static Map<String, Object> f(Location location) {
        if (location == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("latitude", location.getLatitude());
        map.put("longitude", location.getLongitude());
        map.put("timestamp", location.getTime());
        map.put("accuracy", (double) location.getAccuracy());
        map.put("altitude", location.getAltitude());
        map.put("speed", (double) location.getSpeed());
        map.put("heading", (double) location.getBearing());
        return map;
    }
}
