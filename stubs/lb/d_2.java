// Stand-in for sqflite's QueuedOperation, under the name its callers use: a = the operation to run.
package lb;

public class d_2 {
    public final Runnable a;

    public d_2(Runnable a) {
        this.a = a;
    }
}
