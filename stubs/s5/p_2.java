// Stand-in for WorkManager's WorkSpec, under the name its callers use: a = id, t = generation; the worker class it
// runs.
package s5;

import androidx.work.ListenableWorker;

public class p_2 {
    public final String a;
    public final int t;
    public final Class<? extends ListenableWorker> workerClass;

    public p_2(String id, int generation, Class<? extends ListenableWorker> workerClass) {
        this.a = id;
        this.t = generation;
        this.workerClass = workerClass;
    }
}
