// Stand-in for WorkManager's ExecutionListener, under the name its callers use: b = onExecuted(id, needsReschedule).
package l5;

public interface a_2 {
    void b(s5.j_2 id, boolean needsReschedule);
}
