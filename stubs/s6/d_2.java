// Stand-in for datatransport's scheduling.persistence.EventStore, under the name its callers use.
package s6;

public interface d_2 {
}
