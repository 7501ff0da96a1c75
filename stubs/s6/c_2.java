// Stand-in for datatransport's ClientHealthMetricsStore, under the name its callers use.
package s6;

public interface c_2 {
}
