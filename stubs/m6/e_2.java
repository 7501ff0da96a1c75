// Stand-in for datatransport's com.google.android.datatransport.runtime.backends.BackendRegistry, under the name
// its callers use: a = get(backendName), null when none is registered.
package m6;

public interface e_2 {
    f_2 a(String backendName);
}
