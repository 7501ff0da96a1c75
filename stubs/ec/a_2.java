// Stand-in for the Flutter embedding's BackGestureChannel event encoder, under the name its callers use: a = the
// BackEvent as the channel's map (touchOffset [x, y], progress, swipeEdge).
package ec;

import android.window.BackEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class a_2 {
    private a_2() {
    }

    public static Map<String, Object> a(BackEvent event) {
        HashMap<String, Object> map = new HashMap<>();
        float x = event.getTouchX();
        float y = event.getTouchY();
        map.put("touchOffset", Float.isNaN(x) || Float.isNaN(y) ? null : Arrays.asList(x, y));
        map.put("progress", event.getProgress());
        map.put("swipeEdge", event.getSwipeEdge());
        return map;
    }
}
