// Stand-in for a screen host that registers a lifecycle observer (DispatchTask kind 21; library role not identified),
// under the name its callers use: registry.observe = addObserver, onEvent = the observer's body (records the event).
package screens;

import java.util.ArrayList;
import java.util.List;

public class ScreenHost {
    public static class Registry {
        public final List<androidx.lifecycle.r_2> observers = new ArrayList<>();

        public void observe(androidx.lifecycle.r_2 observer) {
            observers.add(observer);
        }
    }

    public final Registry registry = new Registry();

    public static void onEvent(FailoverEvent table, ScreenHost host, Object source, Object event) {
        table.lastEvent = event;
    }
}
