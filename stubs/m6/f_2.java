// Stand-in for datatransport's com.google.android.datatransport.runtime.backends.TransportBackend, under the
// name its callers use.
package m6;

public interface f_2 {
}
