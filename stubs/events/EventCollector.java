// Stand-in for media3's DefaultAnalyticsCollector as an audio-sink event reaches it (DispatchTask kind 12), under the
// name its callers use: tracker.current = the reading period, eventTime = the event time for a period, send =
// sendEvent (records the event under its flag).
package events;

import android.util.SparseArray;

import source.PeriodId;

public class EventCollector {
    public static class Tracker {
        public volatile Object current;
    }

    public final Tracker tracker = new Tracker();
    public final SparseArray<Object[]> sent = new SparseArray<>();

    public Object eventTime(PeriodId periodId) {
        return periodId;
    }

    public void send(Object eventTime, int eventFlag, EventCall event) {
        sent.put(eventFlag, new Object[]{eventTime, event});
    }
}
