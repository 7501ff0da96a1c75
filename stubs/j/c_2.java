// Stand-in for AndroidX activity's BackEventCompat, under the name its callers use: a = toBackEvent (the
// platform BackEvent, API 34+).
package j;

import android.window.BackEvent;

public class c_2 {
    public final f4.b_2 event;

    public c_2(f4.b_2 event) {
        this.event = event;
    }

    public BackEvent a() {
        return new BackEvent(event.touchX, event.touchY, event.progress, event.swipeEdge);
    }
}
