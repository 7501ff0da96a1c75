// Stand-in for datatransport's com.google.android.datatransport.Priority, under the name its callers use.
package i6;

public enum d_2 {
    DEFAULT, VERY_LOW, HIGHEST
}
