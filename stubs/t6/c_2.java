// Stand-in for datatransport's synchronization.SynchronizationGuard, under the name its callers use.
package t6;

public interface c_2 {
}
