// Stand-in for media3's DefaultAnalyticsCollector, under the name its callers use: w = the event times by event,
// G = generateCurrentPlayerMediaPeriodEventTime, L = sendEvent (records the time under the event flag and tells
// the listeners), x = its ListenerSet (d = release).
package d2;

import android.util.SparseArray;

public class g_2 {
    public final SparseArray w = new SparseArray();

    public final Listeners x = new Listeners();
    public Object currentEventTime;
    /** The player (y). Its media-period queue tracker (v, app.zenbenex.EventBuilder's role) is added when EventBuilder is in the build. */
    public c3.e_2 y;
    public app.zenbenex.EventBuilder v;

    public Object G() {
        return currentEventTime;
    }

    @SuppressWarnings("unchecked")
    public void L(Object eventTime, int eventFlag, Object event) {
        w.put(eventFlag, eventTime);
        x.send(eventFlag, event);
    }

    public static final class Listeners {
        public final java.util.List<java.util.function.BiConsumer<Integer, Object>> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
        public volatile boolean released;

        public void send(int eventFlag, Object event) {
            if (released) return;
            for (java.util.function.BiConsumer<Integer, Object> l : listeners) l.accept(eventFlag, event);
        }

        public void d() {
            released = true;
            listeners.clear();
        }
    }
}
