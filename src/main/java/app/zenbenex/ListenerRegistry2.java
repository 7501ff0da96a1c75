package app.zenbenex;

import fd.c_2;
import gd.j_2;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenerRegistry2 {
    /**
     * Copy-on-write, so each pass iterates a snapshot. Listeners added during a pass are not
     * visited.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    // Failures of a single listener are ignored so the others still run.
    public static void forEachListener(c_2 onSuccess) {
        for (RegisteredListener listener : (CopyOnWriteArrayList<RegisteredListener>) listeners) {
            try {
                j_2.b(listener);
                onSuccess.a(listener);
            } catch (Throwable e) {
            }
        }
    }
}
