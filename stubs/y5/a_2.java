// Stand-in for the geolocator plugin's ErrorCallback (its ErrorCodes enum unboxed to an int by R8), under the name
// its callers use.
package y5;

public interface a_2 {
    void onError(int error);
}
