// Stand-in for WorkManager's Operation (OperationImpl), under the name its callers use: a = its future (t.get()
// waits for the outcome).
package k5;

public class c0_2 {
    public final w.l_2 a = new w.l_2();
}
