// Stand-in for datatransport's SynchronizationGuard.CriticalSection, under the name its callers use: d = execute.
package t6;

public interface b_2 {
    Object d();
}
