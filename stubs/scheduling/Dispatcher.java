// Stand-in for a dispatcher whose queue takes work with a priority (DispatchTask kind 27; library role not
// identified), under the name its callers use: queue.enqueue(work, priority).
package scheduling;

import java.util.ArrayList;
import java.util.List;

import app.support2.Work;

public class Dispatcher {
    public static class Queue {
        public final List<Object[]> items = new ArrayList<>();

        public synchronized void enqueue(Work work, int priority) {
            items.add(new Object[]{work, priority});
        }
    }

    public final Queue queue = new Queue();
}
