// Stand-in for datatransport's WorkScheduler provider, under the name its callers use: get gives the scheduler.
package nc;

public interface h_2 {
    Object get();
}
