// Stand-in for datatransport's PersistedEvent, under the name its callers use: a = id, b = transport context,
// c = the event.
package s6;

public class b_2 {
    public final long a;
    public final l6.i_2 b;
    public final l6.h_2 c;

    public b_2(long a, l6.i_2 b, l6.h_2 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
