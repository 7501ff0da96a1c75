// Stand-in for AndroidX fragment's PrepareBackStateOp (the op that starts a predictive back), under the name its
// callers use: run marks the manager's back gesture as started.
package j1;

public class j0_2 implements Runnable {
    public final k0_2 manager;

    public j0_2(k0_2 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.backStarted = true;
    }
}
