// Stand-in for AndroidX activity's FullyDrawnReporter, under the name its callers use: a = notify its listeners
// that the activity is fully drawn (once).
package j;

import java.util.ArrayList;
import java.util.List;

public class o_2 {
    public final List<Runnable> listeners = new ArrayList<>();
    public boolean reported;

    public static void a(o_2 reporter) {
        synchronized (reporter) {
            if (reporter.reported) return;
            reporter.reported = true;
            for (Runnable r : reporter.listeners) r.run();
            reporter.listeners.clear();
        }
    }
}
