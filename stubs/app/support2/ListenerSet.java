// Stand-in for the listener set DispatchTask kind 26 notifies (library role merged into app.support2; not
// identified), under the name its callers use: lock, listeners.
package app.support2;

import java.util.ArrayList;

public class ListenerSet {
    public final Object lock = new Object();
    public final ArrayList listeners = new ArrayList();
}
