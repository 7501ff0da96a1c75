// Stand-in for an R8-merged runnable class of WorkManager, under the name its callers use: kind 26 = the
// Processor's runOnExecuted(id, false): each execution listener hears the work finished without a reschedule.
package aa;

public class b_2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public b_2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 26) {
            l5.c_2 processor = (l5.c_2) first;
            synchronized (processor.k) {
                for (Object listener : processor.j) {
                    ((l5.a_2) listener).b((s5.j_2) second, false);
                }
            }
        }
    }
}
