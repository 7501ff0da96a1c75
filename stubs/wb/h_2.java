// Stand-in for the Flutter embedding's SerialExecutor (a delegate running queued tasks one at a time), under the
// name its callers use: a = the delegate, b = the queue, c = whether one is running.
package wb;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class h_2 {
    public final Executor a;
    public final ConcurrentLinkedQueue b = new ConcurrentLinkedQueue();
    public final AtomicBoolean c = new AtomicBoolean(false);

    public h_2(Executor a) {
        this.a = a;
    }
}
