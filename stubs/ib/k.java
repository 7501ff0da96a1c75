// Stand-in for the audio_service plugin's com.ryanheise.audioservice.AudioServicePlugin statics, under the name
// its callers use: B = bootTime (wall clock at boot), D = whether the Dart handler takes calls now,
// j = getLong, l = mapToBundle.
package ib;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.Map;

public final class k {
    public static long B = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    public static boolean D;

    private k() {
    }

    public static Long j(Object value) {
        return value == null || value instanceof Long ? (Long) value : Long.valueOf(((Integer) value).intValue());
    }

    public static Bundle l(Map map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof Integer) {
                bundle.putInt((String) key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong((String) key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble((String) key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean((String) key, (Boolean) value);
            } else if (value instanceof String) {
                bundle.putString((String) key, (String) value);
            }
        }
        return bundle;
    }
}
