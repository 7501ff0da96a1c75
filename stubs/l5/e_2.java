// Stand-in for WorkManager's androidx.work.impl.Scheduler, under the name its callers use: a = cancel(workSpecId).
package l5;

public interface e_2 extends androidx.work.impl.Scheduler {
    void a(String workSpecId);
}
